/*
 * Runs a short-lived foreground service that sounds a reminder. onCreate marks the service as
 * running, makes sure the sound notification channel exists, and promotes the service to the
 * foreground with a notification built on that channel. Each start command reads two boolean
 * extras to decide whether ReminderUtils plays the ringtone and starts vibration, then stops the
 * service at once. The companion flag lets other code check whether an instance exists between
 * onCreate and onDestroy.
 */
package selnerex.com.selnerex.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.IBinder

import androidx.core.app.NotificationCompat

import app.alarm.ReminderUtils

import selnerex.com.selnerex.R
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

class BackgroundSoundService : Service() {

    /**
     * Built in showForegroundNotification and passed to startForeground. Because it is lateinit,
     * reading it before that call has run throws.
     */
    private lateinit var notification: Notification
    private lateinit var database: SelneRexRoomDB


    companion object {
        //true while the service is alive
        @Volatile
        @JvmStatic
        var running = false
            private set
    }

    //to start the service as foreground service
    private fun showForegroundNotification() {
        //to create a notification channel


        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).apply {
            // The channel is created only when missing, so later calls reuse the existing one, and
            // the system keeps its first settings.
            if (getNotificationChannel("soundChannelID") == null) {
                val channelName = getString(R.string.notificationIDSound)
                val importance =
                    NotificationManager.IMPORTANCE_DEFAULT //Set the importance level
                val notificationChannel =
                    NotificationChannel("soundChannelID", channelName, importance)
                notificationChannel.enableLights(true)
                notificationChannel.enableVibration(true)
                notificationChannel.lockscreenVisibility =
                    NotificationCompat.VISIBILITY_PRIVATE //Set the visibility
                notificationChannel.lightColor = Color.RED //Set the notification light color
                createNotificationChannel(notificationChannel)
            }


            //build the foreground service notification
            notification = buildNotification()

            // The fixed id means repeated calls update one notification instead of adding more.
            startForeground(77, notification)
        }

    }

    private fun buildNotification(): Notification =
        NotificationCompat.Builder(this, "soundChannelID").apply {
            setContentTitle(getString(R.string.notificationIDSound))
            setSmallIcon(R.drawable.ic_music)
            setOnlyAlertOnce(true)
            setVisibility(1)
            setWhen(0L)
            setPriority(NotificationCompat.PRIORITY_DEFAULT)
            setChannelId("soundChannelID")
            setLargeIcon(null as Bitmap?)
            setOngoing(false)
        }.build()

    override fun onBind(intent: Intent): IBinder? {
        return null
    }



    override fun onCreate() {
        super.onCreate()
        try {
            // Set before the foreground setup, so the flag is true even if that setup throws and
            // the exception is ignored.
            running = true
            showForegroundNotification()
        } catch (ignored: Exception) {
        }
        database = SelneRexRoomDB.getInstance(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        running = false
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Missing extras default to true, so an intent without them both rings and vibrates.
        val isSoundEnabled = intent.getBooleanExtra("extraSoundEnabled", true)
        val isVibrationEnabled = intent.getBooleanExtra("extraVibrationEnabled", true)

        if (isSoundEnabled) {
            ReminderUtils.playRingtone(this)
        }
        if (isVibrationEnabled) {
            ReminderUtils.startVibration(this)
        }
        // Stops as soon as playback and vibration are requested. START_NOT_STICKY tells the system
        // not to recreate the service after it is killed.
        stopSelf()
        return START_NOT_STICKY
    }

}
