/*
 * Builds a HomeViewModel over one fixed database and prefs store for ViewModelProvider.
 */
package app.history3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.common.EncryptedPrefs
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

class HomeViewModelFactory(
    private val medicalRoomDB: SelneRexRoomDB,
    private val storeData: EncryptedPrefs
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only a class that HomeViewModel can be assigned to passes, so the unchecked cast below
        // holds.
        if (!modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        return HomeViewModel(medicalRoomDB, storeData) as T
    }
}
