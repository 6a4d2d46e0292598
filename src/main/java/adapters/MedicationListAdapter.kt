/*
 * Shows submitted Medication rows with their name and formatted dosage. In selectable mode, each
 * row's check box follows whether the medication's doctorId equals this adapter's doctorId. A tick
 * or untick writes to the Medication object itself and reports the change to the optional
 * listener.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.alarm.MedicationHelper
import app.medical.Medication
import selnerex.com.selnerex.R

/**
 * A doctor's medications. When selectable, each row has a check box that links the medication to
 * the doctor (doctorId set) or unlinks it (doctorId cleared); the list is then saved as it stands.
 */
class MedicationListAdapter(
    private val context: Context,
    private val selectable: Boolean,
    private val doctorId: Int,
    private val listener: MedicationSelectListener? = null
) : ListAdapter<Medication, MedicationListAdapter.MedicationViewHolder>(MedicationDiff) {

    interface MedicationSelectListener {
        fun onMedicationToggled(isAdded: Boolean, medId: Int)
        fun onMedicationPreselected(medId: Int)
    }

    class MedicationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById(R.id.select_item_checkbox)
        val titleView: TextView = view.findViewById(R.id.select_item_title)
        val subtitleView: TextView = view.findViewById(R.id.select_item_subtitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedicationViewHolder =
        MedicationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.appointment_item_select, parent, false))

    override fun onBindViewHolder(holder: MedicationViewHolder, position: Int) {
        val medication = getItem(position)
        holder.titleView.text = medication.medicineName
        holder.subtitleView.text = MedicationHelper.formatDosage(context, medication)
        holder.checkBox.visibility = if (selectable) View.VISIBLE else View.GONE
        if (!selectable) return
        // The old listener is removed before isChecked is set. Without this, a recycled holder's
        // listener would fire on that programmatic change and rewrite the previous medication's
        // doctorId.
        holder.checkBox.setOnCheckedChangeListener(null)
        val linked = medication.doctorId == doctorId
        holder.checkBox.isChecked = linked
        // This runs on every bind, so a linked medication that scrolls back into view is reported
        // again. The listener must accept the same medId more than once.
        if (linked) listener?.onMedicationPreselected(medication.id)
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            medication.doctorId = if (isChecked) doctorId else null
            listener?.onMedicationToggled(isChecked, medication.id)
        }
    }

    private object MedicationDiff : DiffUtil.ItemCallback<Medication>() {
        override fun areItemsTheSame(oldItem: Medication, newItem: Medication) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Medication, newItem: Medication) = oldItem == newItem
    }
}
