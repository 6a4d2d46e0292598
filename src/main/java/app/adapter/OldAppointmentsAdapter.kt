/*
 * Binds each submitted History entry to an appointment row. The row shows the entry's name, its
 * time as the device's medium date followed by its clock time, and its note when there is one. The
 * status is green "attended" when historyMedAction is 1, and red "missed" for any other value.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.alarm.TimeFormatter
import app.binding.AppointmentItemBinding
import app.medical.History
import selnerex.com.selnerex.R

/**
 * A doctor's past appointments, as written to the history: date, note and whether they were
 * attended.
 */
class OldAppointmentsAdapter(private val context: Context) :
    ListAdapter<History, OldAppointmentsAdapter.OldAppointmentViewHolder>(HistoryDiff) {

    class OldAppointmentViewHolder(val binding: AppointmentItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OldAppointmentViewHolder =
        OldAppointmentViewHolder(AppointmentItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: OldAppointmentViewHolder, position: Int) {
        val history = getItem(position)
        val binding = holder.binding
        binding.nameView.text = history.historyName
        /**
         * Both parts come from the same historyTime: the date text, a space, then "09:30 AM" on a
         * 12-hour device or "09:30" on a 24-hour one.
         */
        binding.dateView.text = "${TimeFormatter.formatDate(history.historyTime, context)} ${TimeFormatter.formatTime(history.historyTime, context)}"
        binding.noteView.text = history.historyInstructionOrNote
        /**
         * A null or empty note hides the view, so no blank gap is left.
         */
        binding.noteView.visibility = if (history.historyInstructionOrNote.isNullOrEmpty()) View.GONE else View.VISIBLE
        val attended = history.historyMedAction == 1
        binding.tvAppointStatus.setTextColor(ContextCompat.getColor(context, if (attended) R.color.green else R.color.red))
        binding.tvAppointStatus.text = context.getString(if (attended) R.string.attended else R.string.missed)
        /**
         * The dial button in this shared layout is hidden for every past appointment.
         */
        binding.dialButton.visibility = View.GONE
    }

    private object HistoryDiff : DiffUtil.ItemCallback<History>() {
        override fun areItemsTheSame(oldItem: History, newItem: History) = oldItem.historyId == newItem.historyId
        override fun areContentsTheSame(oldItem: History, newItem: History) = oldItem == newItem
    }
}
