/*
 * Turns a fired alarm into an ongoing notification, with optional alarm sound. Each public trigger
 * method launches a job on one shared scope and loads its record from the Room database on the
 * default dispatcher. It then builds the notification with ReminderNotifier, posts it through
 * postNotification and, if sound or vibration is on, starts BackgroundSoundService through
 * startSoundService. When a job fails, it logs the error and may remove the related alarm before
 * refreshing the scheduled alarms.
 */
package notifications

import app.alarm.ReminderUtils
import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import app.common.CoroutineDispatchers
import app.common.EncryptedPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.receivers.MyAppointmentBroadCastReceiver
import selnerex.com.selnerex.receivers.MyMedicineBroadcastReceiver
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import selnerex.com.selnerex.service.BackgroundSoundService

object NotificationManagerUtils {
   /**
    * SupervisorJob keeps one failed job from cancelling the scope for later triggers, and nothing
    * here cancels the scope, so jobs run on after the caller returns.
    */
   private val scope = CoroutineScope(
      SupervisorJob() + CoroutineDispatchers.getIoDispatcher()
   )

   private fun startForegroundServiceCompat(context: Context, intent: Intent) {
      // ForegroundServiceStartNotAllowedException exists only from Android 12 (S), hence the
      // version check. There it is logged and not rethrown, so a posted notification still stays
      // up without sound.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         try {
            ContextCompat.startForegroundService(context, intent)
         } catch (e: ForegroundServiceStartNotAllowedException) {
            ForegroundErrorLogger.log(e)
         }
      } else {
         ContextCompat.startForegroundService(context, intent)
      }
   }

   /**
    * Helper method to post a notification
    */
   private fun postNotification(
      context: Context,
      id: Int,
      notification: Notification
   ) {
      val notificationManager = context.getSystemService(
         Context.NOTIFICATION_SERVICE
      ) as NotificationManager
      try {
         // Insistent, ongoing and not clearable by the user
         notification.flags = (notification.flags
                 or Notification.FLAG_ONGOING_EVENT
                 or Notification.FLAG_INSISTENT
                 or Notification.FLAG_NO_CLEAR)
         // Posting again with an id already shown replaces that notification.
         notificationManager.notify(id, notification)
      } catch (e: Exception) {
         e.printStackTrace()
      }
   }

   /**
    * Helper method to start the background sound service
    */
   private fun startSoundService(
      context: Context,
      isSoundEnabled: Boolean,
      isVibrationEnabled: Boolean
   ) {
      // While a sound service is already running, a second alarm only posts its notification and
      // does not start another service.
      if (!BackgroundSoundService.running) {
         try {
            val serviceIntent = Intent(context, BackgroundSoundService::class.java)
            serviceIntent.putExtra("extraSoundEnabled", isSoundEnabled)
            serviceIntent.putExtra("extraVibrationEnabled", isVibrationEnabled)
            startForegroundServiceCompat(context, serviceIntent)
         } catch (e: Exception) {
            e.printStackTrace()
         }
      }
   }

   /**
    * Handle notification display for appointments when alarm triggers
    *
    * @param context the context for accessing system services
    * @param appId the appointment ID
    * @param triggeredIntent the intent that triggered the alarm
    */
   fun triggerAppointmentNotification(
      context: Context,
      appId: Int,
      triggeredIntent: Intent
   ) {
      val database = SelneRexRoomDB.getInstance(context)
      scope.launch {
         try {
            val appointmentData = withContext(CoroutineDispatchers.getDefaultDispatcher()) {
               database.appointmentDao.getAppointmentById(appId)
            }
            // A missing appointment ends the job quietly: no notification is shown and the alarm
            // is left in place.
            if (appointmentData == null) return@launch
            // Position 0 holds the sound setting and position 2 the vibration setting. For a
            // string such as "1,0", sound is on and vibration is off; a missing, null or
            // non-numeric entry counts as off.
            val isSoundEnabled = appointmentData.appointmentAlarmAndVibration
               ?.getOrNull(0)?.toString()?.toIntOrNull() == 1
            val isVibrationEnabled = appointmentData.appointmentAlarmAndVibration
               ?.getOrNull(2)?.toString()?.toIntOrNull() == 1

            val notification = ReminderNotifier.buildAppointmentNotification(context, appointmentData, appId, triggeredIntent)
            postNotification(context, appId, notification)

            if (isSoundEnabled || isVibrationEnabled) {
               startSoundService(context, isSoundEnabled, isVibrationEnabled)
            }
         } catch (e: Exception) {
            Log.d("NotificationManagerUtils", "triggerAppointmentNotification: e = " + e.localizedMessage)
            // After any failure, the appointment's alarm is deleted and the alarms are
            // rescheduled, so a broken record does not keep firing.
            MyAppointmentBroadCastReceiver.deleteAppointmentAlarm(database, appId)
            ReminderUtils.refreshAlarmsInContext(context, database, true)
         }
      }
   }

   /**
    * Handle notification display for medications when alarm triggers
    *
    * @param context the context for accessing system services
    * @param medId the reminder ID, also used as the notification ID
    */
   fun triggerMedicationNotification(context: Context, medId: Int) {
      val database = SelneRexRoomDB.getInstance(context)
      // This is declared outside the job and starts at -1 so the catch block can tell whether the
      // medication id was read before the failure.
      var medicationId = -1
      scope.launch {
         try {
            val reminder = withContext(CoroutineDispatchers.getDefaultDispatcher()) {
               database.todaysMedicineDao.getReminderByRequestCode(medId)
            }
            // The reminder keeps its intent as a URI string. A missing reminder ends the job
            // quietly, while a parse failure reaches the catch block with medicationId still -1,
            // so no alarm is cancelled.
            val intentData = reminder?.let { Intent.parseUri(it.intentData, 0) } ?: return@launch
            // A missing extra gives 0, and that id is then looked up as is.
            medicationId = intentData.getIntExtra("my_medicine_id", 0)
            val medicationData = withContext(CoroutineDispatchers.getDefaultDispatcher()) {
               database.userInformationDao
                  .getMedicationById(medicationId)
            }

            val sharedPrefs = EncryptedPrefs(context, "SelneRexPrefs", "SelneRex")
            // Sound and vibration both default to on when no preference is stored.
            val isSoundEnabled = sharedPrefs.getBoolean("is_sound", true)
            val isVibrationEnabled = sharedPrefs.getBoolean("is_vibrate_enabled", true)

            // A missing medication makes the !! throw, and the catch block then cancels that
            // medication's alarm because medicationId is already set.
            val notification = ReminderNotifier.buildMedicationNotification(context, medicationData!!, medId, medicationId)
            // The notification id is the reminder's request code, not the medication id.
            postNotification(context, medId, notification)

            if (isSoundEnabled || isVibrationEnabled) {
               startSoundService(context, isSoundEnabled, isVibrationEnabled)
            }
         } catch (e: Exception) {
            Log.d("NotificationManagerUtils", "triggerMedicationNotification: e = " + e.localizedMessage)
            if (medicationId != -1) {
               MyMedicineBroadcastReceiver.cancelMedicineAlarm(database, medicationId)
               ReminderUtils.refreshAlarmsAsync(context, database, true)
            }
         }
      }
   }

}
