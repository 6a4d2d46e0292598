package app.common

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionHelper {

    /**
     * Checks if a specific permission has been granted by the user.
     *
     * @param context The application context.
     * @param permission The permission string to check.
     * @return `true` if the permission is not applicable or granted, `false` otherwise.
     */
    fun hasPermission(context: Context, permission: String): Boolean {
        // If the permission is not applicable on the current device's SDK version,
        // we can consider it "granted" to avoid blocking functionality.
        if (!DeviceUtils.isPermissionApplicable(permission)) {
            // Only the permissions listed in DeviceUtils are filtered here; any other string goes
            // straight to checkSelfPermission as given.
            return true
        }
        // For applicable permissions, check their granted status.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }


    /**
     * Requests the permissions from the list that are not granted yet.
     *
     * @param activity The activity context.
     * @param permissions The full array of desired permissions.
     * @param permissionEventListener The listener to receive permission result callbacks.
     */
    fun requestPermissions(
        activity: Activity,
        permissions: Array<String>,
        permissionEventListener: PermissionEventListener
    ) {
        // Collect the permissions that are not granted yet.
        val missingPermissions = permissions.filter {
            // Only ungranted permissions are requested, so granted ones are not asked again.
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }

        // An empty input array also reaches this branch and reports all granted without showing a
        // dialog.
        if (missingPermissions.isEmpty()) {
            // If all permissions are already granted, we're done.
            permissionEventListener.onAllPermissionsGranted()
        } else {
            // Launch the system permission dialog with only the missing permissions.
            ActivityCompat.requestPermissions(
                activity,
                missingPermissions.toTypedArray(),
                1001
            )
        }
    }

    /**
     * Handles the result from the permission request dialog.
     *
     * @param activity The activity context.
     * @param requestCode The request code passed to requestPermissions.
     * @param permissions The list of permissions that were requested.
     * @param grantResults The results for each corresponding permission.
     * @param permissionEventListener The listener to forward the final result to.
     */
    fun handlePermissionResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
        permissionEventListener: PermissionEventListener
    ) {
        // Results with any other code return without calling the listener.
        if (requestCode != 1001) return // Ignore results from other requests
        if (permissions.isEmpty() || grantResults.isEmpty()) return // Interrupted request carries no result

        // Check each permission from the dialog result.
        for (index in permissions.indices) {
            val permission = permissions[index]
            // permissions and grantResults are index-aligned. Empty results return before this
            // loop.
            val granted = grantResults[index] == PackageManager.PERMISSION_GRANTED

            // shouldShowRequestPermissionRationale returns false after "Don't ask again", which is
            // what separates the two callbacks.
            if (!granted) {
                // Once we find the first permission that was denied, stop and report it.
                // Check if the user has selected "Don't ask again".
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    // User denied but can still be asked again.
                    permissionEventListener.onPermissionDenied(permission)
                } else {
                    // User has permanently denied the permission.
                    permissionEventListener.onPermissionPermanentlyDenied(permission)
                }
                // Only the first denial is reported; later denials in the same result are not.
                return // Exit after handling the first denied permission.
            }
        }

        // If the loop completes without finding any denied permissions, all were granted.
        permissionEventListener.onAllPermissionsGranted()
    }

    /**
     * An interface to handle the various outcomes of the permission request.
     */
    interface PermissionEventListener {
        /** Called when all requested permissions are granted. */
        fun onAllPermissionsGranted()

        /** Called when the user denies a permission but can be asked again. */
        fun onPermissionDenied(permission: String)

        /** Called when the user selects "Don't ask again". */
        fun onPermissionPermanentlyDenied(permission: String)
    }
}
