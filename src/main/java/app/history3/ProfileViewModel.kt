/*
 * Lists every doctor from the history DAO and removes one on request.
 */
package app.history3

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.medical.Doctor
import kotlinx.coroutines.launch
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

class ProfileViewModel(
    private val selneRexRoomDB: SelneRexRoomDB
) : ViewModel() {
    val subscriptionStatus: LiveData<List<Doctor>> = loadSubscriptionStatus()

    private fun loadSubscriptionStatus() = selneRexRoomDB.historyDao.getAllDoctors()

    fun refreshDoctor(doctor: Doctor) {
        viewModelScope.launch {
            // Deletes the doctor row first, then clears its id through the user DAO; both calls
            // run in viewModelScope, so they stop if the ViewModel is cleared.
            selneRexRoomDB.historyDao.deleteDoctor(doctor)
            selneRexRoomDB.userInformationDao.clearDoctorId(doctor.doctorId)
        }
    }
}
