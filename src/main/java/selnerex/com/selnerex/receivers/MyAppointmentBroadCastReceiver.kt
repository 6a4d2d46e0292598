package selnerex.com.selnerex.receivers

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.alarm.AppSettings
import app.alarm.ReminderUtils
import app.common.CoroutineDispatchers
import app.common.PermissionHelper
import app.medical.AppointmentReceiverIntentQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.activities.AppointmentAlarmTriggeredScreen
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import notifications.NotificationManagerUtils

/**
 * Handles a fired appointment alarm. It records the alarm in the receiver queue, then may post a
 * notification when the flash screen setting is off.
 */
class MyAppointmentBroadCastReceiver : BroadcastReceiver() {

    // Id of the appointment whose alarm fired
    private var appointmentId: Int? = null

    /**
     * Insert the alarm instance into the queue
     * @param requestCode the unique identifier for the alarm instance
     * @param db an instance of the Medical Reminder Room DB
     * @param intent the intent that opens the alarm screen
     */
    private suspend fun recordAppointmentAlarm(
        db: SelneRexRoomDB,
        requestCode: Int,
        intent: Intent
    ) {
        return withContext(CoroutineDispatchers.io()) {
            // The intent is stored as a URI string so it can be persisted as text and rebuilt with
            // Intent.parseUri.
            val intentUri = intent.toUri(0)
            db.medicineReceiverQueueDao.insertQueuedItem(
                AppointmentReceiverIntentQueue(
                    requestCode,
                    intentUri
                )
            )
        }
    }

    /**
     * Post the notification for the alarm
     */

    private fun postAlarmNotification(context: Context, intent: Intent) {
        NotificationManagerUtils.triggerAppointmentNotification(
            context,
            appointmentId!!,
            intent
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        val db = SelneRexRoomDB.getInstance(context)
        // Notification permission is checked only on Android 13 and newer. Below that, every alarm
        // is processed.
        if (ReminderUtils.isBelowAndroid13() || (!ReminderUtils.isBelowAndroid13() && PermissionHelper.hasPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ))
        ) {
            CoroutineScope(CoroutineDispatchers.main()).launch {
                appointmentId = intent.getIntExtra("my_appointment_id_alarm", -1)
                // -1 is the default when the extra is missing. Such broadcasts are dropped before
                // anything is queued.
                if (appointmentId == -1) {
                    return@launch
                }
                val appointmentAlarmIntent =
                    Intent(context, AppointmentAlarmTriggeredScreen::class.java)
                appointmentAlarmIntent.putExtra("my_appointment_id_alarm", appointmentId)
                appointmentAlarmIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The appointment id doubles as the request code, which deleteAppointmentAlarm
                // uses for removal. The alarm is queued before the debounce check, so a debounced
                // alarm is still recorded.
                recordAppointmentAlarm(db, appointmentId!!, appointmentAlarmIntent)

                val screenLocked = ReminderUtils.isKeyguardLocked2(context)
                if (ReminderUtils.isDebounced())
                    return@launch
                // Post a notification when the flash screen setting is off
                if (screenLocked && !AppSettings.flashEnabled) {
                    postAlarmNotification(
                        context, appointmentAlarmIntent
                    )
                } else if (!screenLocked && !AppSettings.flashEnabled) {
                    // When unlocked, the notification is skipped if hasGroupNotification reports
                    // true.
                    if (!ReminderUtils.hasGroupNotification(context))
                        postAlarmNotification(
                            context, appointmentAlarmIntent
                        )
                }
            }
        }
    }

    companion object {
        /**
         * Remove the queued alarm of the provided appointment
         *
         * @param db an instance of a Medical Reminder room DB
         * @param appointmentId the request code of the queued alarm
         */
        suspend fun deleteAppointmentAlarm(db: SelneRexRoomDB, appointmentId: Int) =
            withContext(CoroutineDispatchers.io()) {
                db.medicineReceiverQueueDao
                    .deleteByRequestCode(appointmentId)
            }
    }

}
