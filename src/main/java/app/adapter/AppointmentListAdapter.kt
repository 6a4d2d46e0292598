/*
 * Binds a list of appointments into RecyclerView cards showing the doctor name, the date and time,
 * an optional note and, for past appointments, a taken or skipped status. onBindViewHolder reads
 * the appointment at the position, bindAppointment fills the views, and setClickListeners wires
 * the dial button and the card. The dial button opens the phone dialer, and the card passes the
 * appointment id to AppointmentNavigator. The adapter only reads its list and never changes it.
 */
package app.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.alarm.AppointmentNavigator
import app.alarm.ReminderUtils
import app.alarm.TimeFormatter
import app.binding.AppointmentItemBinding
import app.medical.Appointment
import androidx.core.content.ContextCompat
import selnerex.com.selnerex.R

class AppointmentListAdapter(
    private val context: Context,
    private val dataArrayList: List<Appointment>,
) : RecyclerView.Adapter<AppointmentListAdapter.AppointmentViewHolder>() {

    inner class AppointmentViewHolder(val binding: AppointmentItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Each holder marks its three text views as selected once, which a TextView needs before a
         * marquee ellipsize can scroll, if the layout sets one.
         */
        init {
            binding.apply {
                nameView.isSelected = true
                dateView.isSelected = true
                noteView.isSelected = true
            }
        }
    }

    private fun bindAppointment(holder: AppointmentViewHolder, appointment: Appointment) {
        val formattedDate = TimeFormatter.formatDate(appointment.appointmentDate, context)
        holder.binding.nameView.text = ReminderUtils.normalizeSpaces(appointment.doctorName)

        // The note must be non-null here, because the !! throws otherwise; an empty note hides the
        // view with GONE, so it takes no space.
        if (appointment.appointmentNote!!.isNotEmpty()) {
            holder.binding.noteView.text = appointment.appointmentNote
            holder.binding.noteView.visibility = View.VISIBLE
        } else {
            holder.binding.noteView.visibility = View.GONE
        }

        val formattedTime = TimeFormatter.formatTime(appointment.appointmentDate, context)
        holder.binding.dateView.text = "$formattedDate $formattedTime"

        val packageManager = context.packageManager
        // The dial button appears only on devices that report the telephony feature.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            holder.binding.dialButton.visibility = View.VISIBLE
        } else {
            holder.binding.dialButton.visibility = View.GONE
        }

        // An appointment whose epoch-millisecond time has already passed gets a status line:
        // takenStatus 1 shows the green taken label, and any other value shows the red skipped
        // label.
        if (appointment.appointmentDate < System.currentTimeMillis()) {
            holder.binding.tvAppointStatus.apply {
                visibility = View.VISIBLE
                // The height is reset to WRAP_CONTENT because an earlier bind for a future
                // appointment may have shrunk this same view to 1.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

                if (appointment.takenStatus == 1) {
                    setTextColor(ContextCompat.getColor(this@AppointmentListAdapter.context, R.color.medical_green))
                    text = this@AppointmentListAdapter.context.getString(R.string.history_taken)
                } else {
                    setTextColor(ContextCompat.getColor(this@AppointmentListAdapter.context, R.color.medical_red))
                    text = this@AppointmentListAdapter.context.getString(R.string.history_skipped)
                }
            }
        } else {
            holder.binding.tvAppointStatus.apply {
                visibility = View.INVISIBLE
                // For a future appointment the status view stays invisible at 1 pixel high, so it
                // reserves almost no space.
                layoutParams.height = 1
            }
        }
    }

    private fun setClickListeners(holder: AppointmentViewHolder, appointment: Appointment) {
        holder.binding.dialButton.setOnClickListener {
            try {
                // ReminderUtils cleans the stored number before it goes into a tel: URI;
                // ACTION_DIAL only fills in the dialer and places no call.
                val cleaned = ReminderUtils.formatPhoneNumber(appointment.doctorPhoneNumber.toString())
                val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:$cleaned"),
                )
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.d("AppointmentListAdapter", "setClickListener: e = $e")
                Toast.makeText(
                    context,
                    context.getString(R.string.PHONE_DIAL_COULD_NOT_OPEN),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
        holder.binding.cardView.setOnClickListener {
            AppointmentNavigator.openAppointmentWithUpgradeCheck(context, appointment.appointmentId)
        }
    }

    /**
     * Every position returns its own view type, so RecyclerView reuses a holder only for the
     * position it was created for.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getItemCount(): Int = dataArrayList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppointmentViewHolder {
        val binding = AppointmentItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return AppointmentViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AppointmentViewHolder, position: Int) {
        val appointment = dataArrayList[position]
        bindAppointment(holder, appointment)
        setClickListeners(holder, appointment)
    }
}
