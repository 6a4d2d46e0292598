/*
 * Shows a submitted list of Doctor rows with their name and speciality, and hands each row's
 * doctor to one of three callbacks: the row itself, its edit button or its delete button.
 * ListAdapter diffs each new list on a background thread before it updates the rows.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemDoctorBinding
import app.medical.Doctor

/**
 * Lists the doctors; a row opens the doctor, its buttons edit or delete it.
 */
class DoctorsAdapter(
    private val onClick: (Doctor) -> Unit,
    private val onDelete: (Doctor) -> Unit,
    private val onEdit: (Doctor) -> Unit
) : ListAdapter<Doctor, DoctorsAdapter.DoctorViewHolder>(DoctorDiff) {

    class DoctorViewHolder(val binding: ItemDoctorBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DoctorViewHolder =
        DoctorViewHolder(ItemDoctorBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: DoctorViewHolder, position: Int) {
        val doctor = getItem(position)
        holder.binding.tvDoctorName.text = doctor.doctorName
        holder.binding.tvDoctorSpeciality.text = doctor.doctorSpeciality
        /**
         * The lambdas capture the doctor bound here, so a recycled holder reports the item from
         * its latest bind.
         */
        holder.binding.root.setOnClickListener { onClick(doctor) }
        holder.binding.btnEdit.setOnClickListener { onEdit(doctor) }
        holder.binding.btnDelete.setOnClickListener { onDelete(doctor) }
    }

    private object DoctorDiff : DiffUtil.ItemCallback<Doctor>() {
        /**
         * Rows match by doctorId. Equal ids with unequal contents redraw the row in place rather
         * than removing and inserting it.
         */
        override fun areItemsTheSame(oldItem: Doctor, newItem: Doctor) = oldItem.doctorId == newItem.doctorId
        override fun areContentsTheSame(oldItem: Doctor, newItem: Doctor) = oldItem == newItem
    }
}
