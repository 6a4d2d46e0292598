/*
 * Sends the user either to the appointment details screen or to the upgrade screen. The choice
 * depends on the stored appointment count and on whether ReminderUtils reports any purchase. Each
 * check method starts a coroutine on the default dispatcher and reads the count on the io
 * dispatcher. It then starts the chosen activity from inside that coroutine.
 * openAppointmentWithUpgradeCheck makes its own scope and fetches the database singleton, while
 * the other two checks use the scope and database the caller passes in.
 */
package app.alarm

import android.content.Context
import android.content.Intent
import app.common.CoroutineDispatchers
import app.medical.Doctor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.activities.AppointmentDetailsScreen
import selnerex.com.selnerex.activities.UpgradeScreen
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

object AppointmentNavigator {
    fun openAppointmentWithUpgradeCheck(
        context: Context,
        doctorId: Int,
        isEditingFromDoctor: Boolean = false
    ) {
        val db = SelneRexRoomDB.getInstance(context)

        CoroutineScope(CoroutineDispatchers.default()).launch {

            val count = withContext(CoroutineDispatchers.io()) {
                db.appointmentDao.getAppointmentCount()
            }
            val deletedCount = withContext(CoroutineDispatchers.io()) {
                db.appointmentDao.deleteAppointmentsByDoctorId(doctorId)
            }

            // Example: with no purchase, a count of 3 and a deletedCount of 0, the upgrade screen
            // opens. A count of 2, or any deletedCount above 0, goes to the details screen
            // instead.
            if (!ReminderUtils.hasAnyPurchase(context) && count > 2 && deletedCount <= 0) {
                context.startActivity(Intent(context, UpgradeScreen::class.java))
            } else {
                val intent = Intent(context, AppointmentDetailsScreen::class.java).apply {
                    // doctorId is sent under the appointment_id extra key.
                    putExtra("appointment_id", doctorId)
                    putExtra("isEditingFromDoctor", isEditingFromDoctor)
                }
                context.startActivity(intent)
            }
        }
    }
    fun checkUpgradeAndOpenDetails(
        context: Context,
        scope: CoroutineScope,
        medicalRoomDB: SelneRexRoomDB
    ) {
        scope.launch(CoroutineDispatchers.default()) {

            val count = withContext(CoroutineDispatchers.io()) {
                medicalRoomDB.appointmentDao.getAppointmentCount()
            }

            // This threshold is two or more, unlike the greater-than-two test in
            // openAppointmentWithUpgradeCheck. With no purchase and two stored appointments, this
            // path opens the upgrade screen.
            if (count >= 2) {
                if (ReminderUtils.hasAnyPurchase(context)) {
                    openNewAppointmentScreen(context)
                } else {
                    val intent = Intent(context, UpgradeScreen::class.java)
                    context.startActivity(intent)
                }
            } else {
                openNewAppointmentScreen(context)
            }
        }
    }

    fun saveDoctorWithUpgradeCheck(
        context: Context,
        scope: CoroutineScope,
        medicalRoomDB: SelneRexRoomDB,
        doctor: Doctor
    ) {
        scope.launch(CoroutineDispatchers.default()) {

            val count = withContext(CoroutineDispatchers.io()) {
                medicalRoomDB.appointmentDao.getAppointmentCount()
            }

            // This uses the same rule as checkUpgradeAndOpenDetails: once two or more appointments
            // exist, only a purchase lets the doctor prefill through.
            if (count >= 2) {
                if (ReminderUtils.hasAnyPurchase(context)) {
                    openDoctorDetailsScreen(context, doctor)
                } else {

                    val intent = Intent(context, UpgradeScreen::class.java)
                    context.startActivity(intent)
                }
            } else {
                openDoctorDetailsScreen(context, doctor)
            }
        }
    }

    /**
     * This starts the details screen with no extras. The check methods use it as the
     * new-appointment path.
     */
    fun openNewAppointmentScreen(context: Context) {
        val intent = Intent(context, AppointmentDetailsScreen::class.java)
        context.startActivity(intent)
    }

    /**
     * This prefills the details screen with the doctor's name, number and email and sets
     * isFromDoctor to true.
     */
    private fun openDoctorDetailsScreen(context: Context, doctor: Doctor) {
        val intent = Intent(context, AppointmentDetailsScreen::class.java).apply {
            putExtra("doctor_name", doctor.doctorName)
            putExtra("doctor_number", doctor.doctorNumber)
            putExtra("doctor_email", doctor.doctorEmail)
            putExtra("isFromDoctor", true)
        }
        context.startActivity(intent)
    }
}
