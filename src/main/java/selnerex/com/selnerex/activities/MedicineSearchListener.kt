/*
 * Filters the doctor list shown in the picker dialog as the search text changes, matching name or
 * speciality case-insensitively, and switches between the list and a no-results message.
 */
package selnerex.com.selnerex.activities

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import app.adapter.DoctorArrayAdapter
import app.medical.Doctor
import selnerex.com.selnerex.R

class MedicineSearchListener(
    private val filteredDoctors: MutableList<Doctor>,
    private val allDoctors: List<Doctor>,
    private val adapter: DoctorArrayAdapter,
    private val listView: ListView,
    private val emptyView: TextView,
    private val screen: MedicationDetailScreen
) : SearchView.OnQueryTextListener {

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false leaves submit to the SearchView's default handling.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // filteredDoctors is cleared and refilled in place because the adapter holds this same
        // list; notifyDataSetChanged then redraws it.
        filteredDoctors.clear()
        if (newText.isNullOrBlank()) {
            filteredDoctors.addAll(allDoctors)
        } else {
            val matches = mutableListOf<Doctor>()
            for (doctor in allDoctors) {
                // A null name or speciality counts as no match; e.g. "card" matches speciality
                // "Cardiology".
                if (doctor.doctorName?.contains(newText, ignoreCase = true) == true ||
                    doctor.doctorSpeciality?.contains(newText, ignoreCase = true) == true
                ) {
                    matches.add(doctor)
                }
            }
            filteredDoctors.addAll(matches)
        }
        adapter.notifyDataSetChanged()

        if (filteredDoctors.isEmpty()) {
            listView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
            emptyView.text = screen.getString(R.string.no_results)
        } else {
            listView.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }
        return true
    }
}
