package app.alarm

import android.content.Intent
import app.common.CoroutineDispatchers
import app.medical.Doctor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.activities.DoctorsActivity
import selnerex.com.selnerex.activities.UpgradeScreen
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

object DoctorActions {

    /**
     * Opens the doctor dialog. Once the stored count reaches two, the upgrade
     * screen is shown instead unless a purchase was made.
     */
    fun openDoctors(activity: DoctorsActivity, scope: CoroutineScope, medicalRoomDB: SelneRexRoomDB) {
        // The main dispatcher keeps the dialog and the activity start on the UI thread. Only the
        // database read moves to io.
        scope.launch(CoroutineDispatchers.main()) {
            val medCount = withContext(CoroutineDispatchers.io()) {
                medicalRoomDB.historyDao.getAllMedicationsList()
            }
            if (medCount >= 2) {
                if (ReminderUtils.hasAnyPurchase(activity)) {
                    activity.openDoctorEditor(null)
                } else {
                    activity.startActivity(Intent(activity, UpgradeScreen::class.java))
                }
            } else {
                activity.openDoctorEditor(null)
            }
        }
    }

    /**
     * Shows the upgrade screen when nothing was purchased, the stored count is
     * above two and the doctor is not known yet; otherwise opens the doctor
     * dialog or the doctor details.
     */
    fun addDoctor(activity: DoctorsActivity, scope: CoroutineScope, medicalRoomDB: SelneRexRoomDB, doctor: Doctor, isTextChange: Boolean) {
        // This launch has no dispatcher argument, so the UI calls below run on whatever dispatcher
        // the scope uses.
        scope.launch {
            val medCount = withContext(CoroutineDispatchers.io()) {
                medicalRoomDB.historyDao.getAllMedicationsList()
            }
            // The count is read before this call, so it does not reflect the row this call
            // affects.
            val rowUpdated = withContext(CoroutineDispatchers.io()) {
                medicalRoomDB.historyDao.deleteMedicationById(doctor.doctorId)
            }
            // All three conditions must hold to show the upgrade screen. For example, a count of
            // exactly two, or a positive row result, still opens the dialog or the details.
            if (ReminderUtils.hasAnyPurchase(activity).not() && medCount > 2 && rowUpdated <= 0) {
                activity.startActivity(Intent(activity, UpgradeScreen::class.java))
            } else {
                if (isTextChange) {
                    activity.openDoctorEditor(doctor)
                } else {
                    activity.openDoctorDetails(doctor)
                }
            }
        }
    }
}
