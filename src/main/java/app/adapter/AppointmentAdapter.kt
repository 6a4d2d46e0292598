/*
 * Shows appointments as cards, each with the doctor's name, formatted date and time, an optional
 * note, a status for past appointments, a dial button and a tap that opens the appointment. The
 * adapter holds medList and changes it in place. updateAppointments computes a DiffUtil diff
 * between the current contents and the new list, refills medList, and then dispatches the diff so
 * only changed rows are rebound. The nested callback treats rows with the same appointmentId as
 * the same item and uses Appointment equality to decide whether a row needs redrawing.
 */
package app.adapter

import app.alarm.AppointmentNavigator
import app.alarm.ReminderUtils
import app.alarm.TimeFormatter
import app.binding.AppointmentItemBinding
import app.medical.Appointment
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import selnerex.com.selnerex.R

class AppointmentAdapter(
    private var context: Context,
    private var medList: MutableList<Appointment>
) : RecyclerView.Adapter<AppointmentAdapter.AppointmentViewHolder>() {
    class AppointmentViewHolder(val binding: AppointmentItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    private fun bindAppointment(holder: AppointmentViewHolder, position: Int) {
        val appointment = medList[position]
        val binding = holder.binding

        binding.nameView.text = appointment.doctorName
        val dateTime =
            "${TimeFormatter.formatDate(appointment.appointmentDate, context)} ${TimeFormatter.formatTime(
                appointment.appointmentDate,
                context
            )}"
        binding.dateView.text = dateTime

        /**
         * A non-empty note is shown. An empty one uses GONE rather than INVISIBLE so the card
         * takes no space for it.
         */
        if (appointment.appointmentNote!!.length > 0) {
            binding.noteView.visibility = VISIBLE
            binding.noteView.text = appointment.appointmentNote
        } else
            binding.noteView.visibility = GONE

        /**
         * Compares the appointment time in epoch milliseconds with now, so only past appointments
         * get a status. takenStatus 1 shows attended in green. Any other value, for example 0,
         * shows missed in red.
         */
        if (appointment.appointmentDate < System.currentTimeMillis()) {
            binding.tvAppointStatus.visibility = VISIBLE
            // Holders are recycled, so a row last bound as a future appointment still has height 1
            // from below. Resetting to WRAP_CONTENT here restores the full status line.
            binding.tvAppointStatus.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

            if (appointment.takenStatus == 1) {
                binding.tvAppointStatus.setTextColor(ContextCompat.getColor(context, R.color.green))
                binding.tvAppointStatus.text = context.getString(R.string.attended)
            } else {
                binding.tvAppointStatus.setTextColor(ContextCompat.getColor(context, R.color.red))
                binding.tvAppointStatus.text = context.getString(R.string.missed)
            }
        } else {
            // For future appointments the status stays INVISIBLE and its height shrinks to 1
            // pixel, which collapses the line while keeping the view in the layout.
            binding.tvAppointStatus.visibility = INVISIBLE
            binding.tvAppointStatus.layoutParams.height = 1
        }


        // Handle call button visibility and action
        binding.dialButton.visibility =
            if (ReminderUtils.hasTelephony(context)) VISIBLE else GONE
        /**
         * The listener captures this row's appointment and is replaced on every rebind. The DIAL
         * action opens the dialer with the number filled in; it does not place the call.
         */
        binding.dialButton.setOnClickListener {
            context.startActivity(
                Intent(
                    "android.intent.action.DIAL",
                    Uri.parse("tel:" + ReminderUtils.formatPhoneNumber(appointment.doctorPhoneNumber.toString()))
                )
            )
        }

        binding.cardView.setOnClickListener {
            AppointmentNavigator.openAppointmentWithUpgradeCheck(context, appointment.appointmentId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppointmentViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = AppointmentItemBinding.inflate(inflater, parent, false)
        return AppointmentViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AppointmentViewHolder, position: Int) {
        bindAppointment(holder, position)
    }

    override fun getItemCount(): Int = medList.size

    /**
     * The callback keeps a reference to medList itself, so the diff must be fully computed before
     * the clear and addAll below change that list.
     */
    fun updateAppointments(newAppointmentList: List<Appointment>) {
        val diffResult = DiffUtil.calculateDiff(
            AppointmentDiffCallback(medList, newAppointmentList)
        )
        medList.clear()
        medList.addAll(newAppointmentList)
        diffResult.dispatchUpdatesTo(this)
    }

    class AppointmentDiffCallback(
        private val oldList: List<Appointment>,
        private val newList: List<Appointment>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        // Same item when the appointment id matches
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition].appointmentId == newList[newItemPosition].appointmentId

        /**
         * Rows whose ids already match are redrawn only when their Appointment values differ by
         * equals.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]
    }
}
