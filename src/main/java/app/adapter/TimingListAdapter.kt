/*
 * Shows reminder times held as epoch milliseconds, where 0 marks an unset slot shown blank. A
 * click reports the row's current position to the TimingClickListener. setSelectionEnabled makes
 * the following bind show the add-timer look instead of a time. reformatTimings moves every set
 * time onto the calendar day of a start date, keeping hour and minute.
 */
package app.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import androidx.recyclerview.widget.RecyclerView
import app.alarm.ReminderUtils
import app.alarm.TimeFormatter
import app.binding.TimingItemBinding
import app.listener.TimingClickListener
import selnerex.com.selnerex.R
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TimingListAdapter(
    private val context: Context,
    private var timingsList: ArrayList<Long?>,
    private val multipleTimingListener: TimingClickListener
) : RecyclerView.Adapter<TimingListAdapter.TimingViewHolder?>() {
    private var isSelectionEnabled: Boolean = false

    class TimingViewHolder(val binding: TimingItemBinding) : RecyclerView.ViewHolder(binding.getRoot())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimingViewHolder {
        val binding =
            TimingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TimingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TimingViewHolder, i: Int) {
        Log.d("TAG", "onBindViewHolder: tvTime  "+SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(timingsList.get(0)!!)+"  ")
        val timeInMillis = timingsList.get(i)!!
        Log.d("TAG", "onBindViewHolder: $isSelectionEnabled ")
        // The default background is reset first so a reused view that last showed the add-timer
        // look returns to normal.
        holder.binding.tvTime.setBackgroundResource(R.drawable.time_back_ground)
        if (isSelectionEnabled) {
            holder.binding.tvTime.setText("")
            holder.binding.tvTime.setBackgroundResource(R.drawable.add_timer_bg)
        } else {
            if (timeInMillis == 0L) {
                holder.binding.tvTime.setText("")
            } else {
                holder.binding.tvTime.setText(TimeFormatter.formatTime(timeInMillis,context))
            }
        }
        // Cleared after every bind, so setSelectionEnabled(true) followed by a refresh affects
        // only whichever row binds first.
        isSelectionEnabled = false

        holder.binding.tvTime.setOnClickListener(View.OnClickListener { view: View? ->
            multipleTimingListener.onTimingClick(
                holder.bindingAdapterPosition
            )
        })
        // Even positions take the 6dp gap on their right edge and odd positions on their left,
        // both with the same top margin.
        if (holder.absoluteAdapterPosition % 2 == 0) {
            val params = holder.itemView.layoutParams as MarginLayoutParams
            params.setMargins(
                0,
                context.getResources().getDimensionPixelSize(R.dimen._20sdp),
                ReminderUtils.dpToPixels(6),
                0
            )
            holder.itemView.setLayoutParams(params)
        } else {
            val params = holder.itemView.layoutParams as MarginLayoutParams
            params.setMargins(
                ReminderUtils.dpToPixels(6),
                context.getResources().getDimensionPixelSize(R.dimen._20sdp),
                0,
                0
            )
            holder.itemView.setLayoutParams(params)
        }
    }

    override fun getItemCount(): Int {
        return timingsList.size
    }

    fun setSelectionEnabled(selectionEnabled: Boolean) {
        isSelectionEnabled = selectionEnabled
    }
    @Throws(ParseException::class)
    fun reformatTimings(startDate: Long): ArrayList<Long?> {
        val calfrom = Calendar.getInstance()
        calfrom.setTimeInMillis(startDate)

        // Built as day/month/year without zero padding, with 1 added because Calendar months start
        // at 0; day 5 of March gives 5/3/ followed by the year, and the dd and MM patterns still
        // parse the unpadded numbers.
        val from =
            calfrom.get(Calendar.DAY_OF_MONTH).toString() + "/" + (calfrom.get(Calendar.MONTH) + 1) + "/" + calfrom.get(
                Calendar.YEAR
            )

        val inputFormat: DateFormat =
            SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())

        for (i in timingsList.indices) {
            // Unset slots stay 0 so they keep showing blank.
            if (timingsList.get(i) == 0L) continue
            val time = Calendar.getInstance()
            time.setTimeInMillis(timingsList.get(i)!!)
            time.set(Calendar.SECOND, 0)
            time.set(Calendar.MILLISECOND, 0)
            // Seconds and milliseconds are dropped; a timing at 9:07:42 becomes "9:7:00", is
            // joined to the start day and parsed back in the default time zone, giving that day at
            // 9:07.
            val t =
                time.get(Calendar.HOUR_OF_DAY).toString() + ":" + time.get(Calendar.MINUTE) + ":00"
            val dateString = "$from $t"
            val parsedDate = inputFormat.parse(dateString)
            if (parsedDate != null) {
                // The list is changed in place and the same list is returned, so the adapter and
                // the caller see the same values; a ParseException reaches the caller.
                timingsList[i] = parsedDate.time
            }
        }
        return timingsList
    }
}
