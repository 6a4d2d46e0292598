package app.common

import android.app.Activity
import android.content.Intent
import android.provider.Settings

/**
 * Opens the system settings, where the connection can be turned on.
 */
object AppSettingsNavigator {
    fun open(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
    }
}
