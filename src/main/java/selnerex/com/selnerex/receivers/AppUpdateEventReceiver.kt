/*
 * Handles the app's own package-replaced broadcast. It cancels all WorkManager work and recreates
 * the notification channels. If the app may draw overlays, it then opens the starting screen;
 * otherwise it runs handleFirstInstall and reads all medications on a background dispatcher.
 */
package selnerex.com.selnerex.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings
import app.alarm.ReminderUtils
import app.common.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import selnerex.com.selnerex.activities.StartingScreen
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import androidx.work.WorkManager

/**
 * Receives the package replaced event to reset scheduled work and notification state
 * after the app has been updated.
 */
class AppUpdateEventReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when {
            // Any other action falls through the when and does nothing.
            intent.action == Intent.ACTION_MY_PACKAGE_REPLACED -> {
                val appContext = context.applicationContext
                WorkManager.getInstance(appContext).cancelAllWork()
                ReminderUtils.createNotificationChannels(context)
                if (Settings.canDrawOverlays(context)) {
                    // A receiver context is not an Activity, so without FLAG_ACTIVITY_NEW_TASK
                    // startActivity would throw.
                    val startAppIntent = Intent(context, StartingScreen::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(startAppIntent)
                } else {
                    ReminderUtils.handleFirstInstall(context)
                    // The synchronous query runs on the IO dispatcher because onReceive runs on
                    // the main thread, where Room rejects blocking queries.
                    CoroutineScope(CoroutineDispatchers.io()).launch {
                        SelneRexRoomDB.getInstance(context)
                            .userInformationDao
                            .getAllMedicationsSync()
                    }
                }
            }
        }
    }
}
