package selnerex.com.selnerex

import android.content.Context
import androidx.work.Configuration
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import cameradevice.CameraDeviceStandIn
import keystore.AndroidKeyStoreStandIn
import org.robolectric.shadows.ShadowServiceManager
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import java.util.TimeZone
import kotlin.math.abs

/**
 * The app as Robolectric starts it (Robolectric picks Test + the manifest's Application class):
 * the keystore stand-in is installed before MyApplication opens its encrypted preferences; the cameras are added.
 */
class TestMyApplication : MyApplication() {
    override fun onCreate() {
        AndroidKeyStoreStandIn.install()
        // No framework credential service, so CredentialManager takes the manifest's provider: the sign-in stand-in.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        CameraDeviceStandIn.install(this) // the phone's cameras (stubs/cameradevice)
        // A new app is a new process: the database singleton of an earlier test's app is let go, and its WorkManager
        // (bound to that app and its files) gives way to one of this app's.
        SelneRexRoomDB.resetDatabase()
        useWorkManager(this, Configuration.Builder().build())
        super.onCreate()
    }

    companion object {
        /** Makes [context]'s WorkManager one of its own, built with [config] (its task executor also runs its database). */
        fun useWorkManager(context: Context, config: Configuration) = WorkManagerImpl.setDelegate(
            WorkManagerImpl(context, config, WorkManagerTaskExecutor(config.taskExecutor),
                WorkDatabase.create(context, config.taskExecutor, config.clock, true))
        )

        init {
            // The device's clock reads 13:00 when the tests start, whatever the host's hour: the time zone is picked
            // for it (System.currentTimeMillis, which AlarmManager and WorkManager use, stays as it is), so a dose
            // an hour or a few minutes from now is today and no test runs across midnight.
            val minutes = Math.floorMod(13 * 60 + 12 * 60 - (System.currentTimeMillis() / 60_000 % 1440).toInt(), 1440) - 12 * 60
            TimeZone.setDefault(TimeZone.getTimeZone("GMT%s%02d:%02d".format(if (minutes < 0) "-" else "+", abs(minutes) / 60, abs(minutes) % 60)))
        }
    }
}
