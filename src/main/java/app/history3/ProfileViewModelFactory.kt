/*
 * Builds a ProfileViewModel over one fixed database for ViewModelProvider.
 */
package app.history3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

class ProfileViewModelFactory(
    private val medicalRoomDB: SelneRexRoomDB
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class that ProfileViewModel cannot be assigned to is rejected, which keeps the cast
        // below valid.
        if (!modelClass.isAssignableFrom(ProfileViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        return ProfileViewModel(medicalRoomDB) as T
    }
}
