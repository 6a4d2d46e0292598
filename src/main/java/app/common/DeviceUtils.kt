package app.common

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.UserManager

object DeviceUtils {

    /**
     * Returns true if the current app is running in a profile user.
     * Only checked on Android 15 and later; earlier versions always return false.
     */
    fun isUserProfile(context: Context): Boolean {
        // UserManager.isProfile exists only from API 35, so the call is guarded; on older versions
        // this reports false even inside a profile.
        if (SdkVersion.isAndroid15OrLater()) {
            val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
            return userManager.isProfile
        }
        return false
    }

    /**
     * Checks if a given permission name is applicable for the current device's Android version.
     *
     * This function is used to avoid requesting or handling permissions that don't exist
     * on certain Android versions (e.g., POST_NOTIFICATIONS only exists on Android 13+).
     *
     * @param permission The permission name to check (e.g. Manifest.permission.POST_NOTIFICATIONS).
     * @return `true` if the permission is applicable to this device's SDK version,
     *         `false` otherwise (so it can be safely skipped).
     */
    fun isPermissionApplicable(permission: String): Boolean {
        // Matching is exact on the full permission names; any other string falls to else and
        // counts as applicable.
        return when (permission) {
            Manifest.permission.POST_NOTIFICATIONS ->
                SdkVersion.isAndroid13OrLater()   // POST_NOTIFICATIONS exists only on Android 13+

            Manifest.permission.NEARBY_WIFI_DEVICES ->
                SdkVersion.isAndroid13OrLater()   // NEARBY_WIFI_DEVICES exists only on Android 13+

            Manifest.permission.BLUETOOTH_SCAN ->
                SdkVersion.isAndroid12OrLater()   // BLUETOOTH_SCAN exists only on Android 12+

            Manifest.permission.SCHEDULE_EXACT_ALARM ->
                SdkVersion.isAndroid12OrLater()   // SCHEDULE_EXACT_ALARM exists only on Android 12+

            else ->
                true  // For all other permissions, assume they are always applicable.
        }
    }


    /**
     * Every check reads the runtime SDK_INT, so results depend on the device, not the compile SDK.
     */
    object SdkVersion {
        fun isAndroid10OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

        fun isAndroid12OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

        fun isAndroid13OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        fun isAndroid15OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
    }
}
