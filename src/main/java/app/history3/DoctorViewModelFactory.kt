/*
 * Builds a DoctorViewModel over one fixed database and doctor for ViewModelProvider.
 */
package app.history3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.medical.Doctor
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

class DoctorViewModelFactory(
    private val selneRexRoomDB: SelneRexRoomDB,
    private val doctor: Doctor
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only a class that DoctorViewModel can be assigned to gets past this check, so the
        // unchecked cast below always holds.
        if (!modelClass.isAssignableFrom(DoctorViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        return DoctorViewModel(selneRexRoomDB, doctor) as T
    }
}
