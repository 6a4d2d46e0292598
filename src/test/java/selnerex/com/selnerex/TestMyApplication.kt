package selnerex.com.selnerex

import keystore.AndroidKeyStoreStandIn

/**
 * The app as Robolectric starts it (Robolectric picks Test + the manifest's Application class):
 * the keystore stand-in is installed before MyApplication opens its encrypted preferences.
 */
class TestMyApplication : MyApplication() {
    override fun onCreate() {
        AndroidKeyStoreStandIn.install()
        super.onCreate()
    }
}
