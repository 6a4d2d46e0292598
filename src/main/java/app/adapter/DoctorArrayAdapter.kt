/*
 * Builds each drop-down row for a Doctor from item_dropdown, reusing the recycled view when one is
 * passed in, and shows the name always and the speciality line only when it has non-blank text.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.medical.Doctor
import selnerex.com.selnerex.R

class DoctorArrayAdapter(context: Context, private val doctors: List<Doctor>) :
    ArrayAdapter<Doctor?>(context, 0, doctors) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.item_dropdown, parent, false)

        val doctor = doctors[position]
        val nameTextView = view.findViewById<TextView>(R.id.tvDoctorName)
        val specialityTextView = view.findViewById<TextView>(R.id.tvDoctorSpecility)

        nameTextView.text = doctor.doctorName

        // Hide speciality if it is null or blank
        if (doctor.doctorSpeciality.isNullOrBlank()) {
            // GONE removes the line's space entirely, and VISIBLE is set again in the other branch
            // because a reused view may have been hidden for an earlier doctor.
            specialityTextView.visibility = TextView.GONE
        } else {
            specialityTextView.text = doctor.doctorSpeciality
            specialityTextView.visibility = TextView.VISIBLE
        }

        return view
    }
}
