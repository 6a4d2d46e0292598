/*
 * Shows a strip of dates, given as epoch milliseconds, each as a weekday and a day-of-month, and
 * highlights the item at AppSettings.selectedIndex. The selection is kept in the shared
 * AppSettings, not in the adapter. A tap asks the listener to scroll to that date, records the new
 * index and its time in AppSettings, and redraws the old and new items. Creating a holder first
 * forces an unset or out-of-range index onto the last date.
 */
package app.adapter

import app.alarm.AppSettings
import app.alarm.TimeFormatter
import app.binding.HistoryDateItemBinding
import listener.DateSelectionListener
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import selnerex.com.selnerex.R

class HistoryDateAdapter(
    private var context: Context,
    private var dateList: ArrayList<Long>,
    private val historyDateListener: DateSelectionListener
) : RecyclerView.Adapter<HistoryDateAdapter.DateViewHolder>() {

    private fun bindDate(holder: DateViewHolder, position: Int) {
        val binding = holder.binding

        binding.weekday.text = TimeFormatter.formatDate(context, dateList[position], "E")
        binding.day.text = TimeFormatter.formatDate(context, dateList[position], "d")

        // The background is cleared with 0 in the else branch because recycled holders keep the
        // highlight from an earlier binding.
        if (position == AppSettings.selectedIndex)
            binding.container.setBackgroundResource(R.drawable.bottom_line_style)
        else
            binding.container.setBackgroundResource(0)

        // Position is captured at bind time, so a tap uses the index this row had when it was last
        // bound.
        holder.itemView.setOnClickListener {
            historyDateListener.scrollToDate(position)
            val previousIndex = AppSettings.selectedIndex
            AppSettings.selectedIndex = position
            AppSettings.lastTime = dateList[position]
            binding.container.setBackgroundResource(R.drawable.bottom_line_style)

            // The previous index may be -1 or past the end, so it is redrawn only when it is in
            // range and differs. For example, with 3 selected, tapping 5 redraws 3 and 5, while
            // tapping 3 again redraws only 3.
            if (previousIndex != position && previousIndex in 0 until dateList.size)
                notifyItemChanged(previousIndex)
            notifyItemChanged(position)
        }
    }

    class DateViewHolder(val binding: HistoryDateItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = HistoryDateItemBinding.inflate(inflater, parent, false)
        /**
         * With 7 dates and selectedIndex -1, it becomes 6. An empty list leaves it at -1.
         */
        if (AppSettings.selectedIndex == -1 || AppSettings.selectedIndex >= dateList.size)
            AppSettings.selectedIndex = dateList.size - 1

        return DateViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DateViewHolder, position: Int) {
        bindDate(holder, position)
    }

    override fun getItemCount(): Int {
        return dateList.size
    }

}
