/*
 * Checks the Play in-app update service, starts an immediate update flow at most once per day, and
 * finishes installs that are already downloaded. checkForUpdate must run first: it creates the
 * AppUpdateManager, registers this object as the install-state listener and requests update info
 * asynchronously. handleUpdateInfo then either launches the flow or completes a downloaded update.
 * onStateUpdate later completes the install when a download finishes and unregisters once it is
 * installed. The throttle timestamp is kept in the CommonCode EncryptedPrefs file under the
 * caller's key alias.
 */
package app.common

import android.app.Activity
import android.content.IntentSender
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import java.util.concurrent.TimeUnit

class AppUpdateHelper : InstallStateUpdatedListener {
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * The same instance is used for registering and unregistering, so the two calls match.
     */
    private val installStateListener: InstallStateUpdatedListener = this

    // Check for available updates and handle based on type
    fun checkForUpdate(
        activity: Activity?,
        activityResultLauncher: ActivityResultLauncher<IntentSenderRequest>,
        keyAlias : String
    ) {
        // A null activity throws here. Each call creates a new manager and replaces the previous
        // one without unregistering from it.
        appUpdateManager = AppUpdateManagerFactory.create(activity!!)
        appUpdateManager?.registerListener(installStateListener)

        val appUpdateInfoTask = appUpdateManager?.getAppUpdateInfo()

        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            handleUpdateInfo(this, activity, activityResultLauncher, keyAlias, appUpdateInfo)
        }
    }

    // Handle update info based on availability and type
    private fun handleUpdateInfo(
        appUpdateHelper: AppUpdateHelper,
        activity: Activity,
        updateLauncher: ActivityResultLauncher<IntentSenderRequest>,
        key : String,
        appUpdateInfo: AppUpdateInfo
    ) {
        // The first matching branch wins. An available update that allows IMMEDIATE starts the
        // flow; otherwise a DOWNLOADED status triggers completeUpdate.
        when {
            appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) -> {
                appUpdateHelper.startFlexibleUpdate(activity, appUpdateInfo, updateLauncher, key)
            }
            appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED -> {
                appUpdateHelper.appUpdateManager?.completeUpdate()
            }
        }
    }

    // Start an immediate update, at most once a day
    private fun startFlexibleUpdate(
        activity: Activity,
        appUpdateInfo: AppUpdateInfo,
        updateLauncher: ActivityResultLauncher<IntentSenderRequest>,
        key: String
    ) {
        val displayedTime = EncryptedPrefs(activity, "CommonCode", key).getLong("displayedTime_", 0)
        // displayedTime defaults to 0, so the first check always passes. After a launch at time T,
        // the next launch is allowed only once the clock passes T plus 86,400,000 ms. The
        // timestamp is saved before the flow starts, so a launch that throws still counts for that
        // day.
        if (displayedTime < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)) {
            EncryptedPrefs(activity, "CommonCode", key).putLong("displayedTime_", System.currentTimeMillis())
            try {
                appUpdateManager!!.startUpdateFlowForResult(
                    appUpdateInfo,
                    updateLauncher,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                )
            } catch (e: IntentSender.SendIntentException) {
                Log.d("TAG", "checkForUpdate: ${e.localizedMessage}")
            } catch (e: IllegalStateException) {
                Log.d("TAG", "checkForUpdate: ${e.localizedMessage}")
            }
        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            appUpdateManager?.completeUpdate()
        }
    }

    // Unregister listener
    fun unregisterListener() {
        appUpdateManager?.unregisterListener(installStateListener)
    }

    // Handle installation state updates
    override fun onStateUpdate(state: InstallState) {
        when (state.installStatus()) {
            // DOWNLOADED finishes the install at once, INSTALLED removes the listener, and all
            // other states are ignored.
            InstallStatus.DOWNLOADED -> appUpdateManager?.completeUpdate()
            InstallStatus.INSTALLED -> unregisterListener()
        }
    }
}
