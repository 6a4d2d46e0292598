/*
 * Creates MedicationViewModel for a ViewModelProvider with the database and doctorId given here;
 * any requested class that MedicationViewModel is not assignable to throws
 * IllegalArgumentException.
 */
package app.history3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

class MedicationsViewModelFactory(
    private val selneRexRoomDB: SelneRexRoomDB,
    private val doctorId: Int
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(MedicationViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        return MedicationViewModel(selneRexRoomDB, doctorId) as T
    }
}
