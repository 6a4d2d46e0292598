package selnerex.com.selnerex

import android.content.Context
import cameradevice.CameraDeviceStandIn
import keystore.AndroidKeyStoreStandIn
import org.robolectric.shadows.ShadowServiceManager
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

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
        // A new app is a new process: the database singleton of an earlier test's app is let go.
        SelneRexRoomDB.resetDatabase()
        super.onCreate()
    }
}
