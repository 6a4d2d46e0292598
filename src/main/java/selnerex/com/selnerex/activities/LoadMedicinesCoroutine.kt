/*
 * Fills the doctor-picker dialog: the doctor list is read from the history DAO off the caller's
 * thread, then PickMedicineDialogCoroutine sets up the dialog's views with it.
 */
package selnerex.com.selnerex.activities

import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import app.common.CoroutineDispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the stored doctors and hands them to the dialog list.
 */
class LoadMedicinesCoroutine(
    private val screen: MedicationDetailScreen,
    private val listView: ListView,
    private val searchView: SearchView,
    private val emptyView: TextView,
    private val dialog: AlertDialog
) {
    suspend operator fun invoke() {
        val db = screen.medicalRoomDB
        // Only the blocking DAO read runs on the IO dispatcher; the rest resumes on the caller's
        // context, where the views are touched.
        val doctors = withContext(CoroutineDispatchers.io) { db.historyDao.getAllDoctorsSync() }
        PickMedicineDialogCoroutine(
            doctors,
            listView,
            searchView,
            emptyView,
            screen,
            dialog
        )()
    }
}
