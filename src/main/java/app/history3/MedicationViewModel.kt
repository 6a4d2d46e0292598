package app.history3

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.CoroutineDispatchers
import app.medical.Medication
import kotlinx.coroutines.launch
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

/**
 * All three LiveData queries are fixed to the doctorId given at construction. A different doctor
 * needs a new instance.
 */
class MedicationViewModel(
    val selneRexRoomDB: SelneRexRoomDB,
    doctorId: Int
) : ViewModel() {
    val doses: LiveData<List<Medication>> = selneRexRoomDB.userInformationDao.getPastMedicationsByDoctorId(doctorId)
    val reminders  = selneRexRoomDB.userInformationDao.getUpcomingMedicationsByDoctorId(doctorId)
    val medication  = selneRexRoomDB.userInformationDao.getMedicationsByDoctorLive(doctorId)

    /**
     * The list is passed to the DAO as given. The insert is cancelled
     * if the ViewModel is cleared first.
     */
    fun saveMedications(medications: List<Medication>){
        viewModelScope.launch(CoroutineDispatchers.main) {
            selneRexRoomDB.userInformationDao.updateMedications(medications)
        }
    }
}
