/*
 * Sets up the doctor-picker dialog from a loaded list: an adapter and MedicineSearchListener share
 * one mutable copy of the list, and tapping a row writes that doctor into the screen and closes
 * the dialog.
 */
package selnerex.com.selnerex.activities

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import app.adapter.DoctorArrayAdapter
import app.medical.Doctor

class PickMedicineDialogCoroutine(
    private val doctors: List<Doctor>,
    private val listView: ListView,
    private val searchView: SearchView,
    private val emptyView: TextView,
    private val screen: MedicationDetailScreen,
    private val dialog: AlertDialog
) {
    suspend operator fun invoke() {
        // With no doctors, only the empty view shows and no listeners are attached.
        if (doctors.isEmpty()) {
            listView.visibility = View.GONE
            searchView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
            return
        }
        listView.visibility = View.VISIBLE
        searchView.visibility = View.VISIBLE
        emptyView.visibility = View.GONE

        // A copy keeps doctors intact as the full source for filtering.
        val filteredDoctors = doctors.toMutableList()
        val adapter = DoctorArrayAdapter(screen, filteredDoctors)
        listView.adapter = adapter

        searchView.setOnQueryTextListener(
            MedicineSearchListener(
                filteredDoctors,
                doctors,
                adapter,
                listView,
                emptyView,
                screen
            )
        )

        listView.setOnItemClickListener { _, _, position, _ ->
            val selected = filteredDoctors[position]
            screen.binding.tvDoctor.setText(selected.doctorName)
            screen.doctorId = selected.doctorId
            screen.markDirty()
            dialog.dismiss()
        }
    }
}
