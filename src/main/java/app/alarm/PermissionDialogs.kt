/*
 * Requests single Android runtime permissions through PermissionHelper and shows dialogs about
 * them through ActivityTracker. Each request method wraps one permission in an array and passes on
 * the caller's PermissionEventListener, so the results reach that listener. The permission dialogs
 * run the matching request again when the positive button fires, and the negative button does
 * nothing. The information dialogs build their detail text from two joined strings and pass a
 * callback that does nothing.
 */
package app.alarm

import android.Manifest
import android.app.Activity
import app.common.PermissionHelper
import app.common.PermissionHelper.PermissionEventListener
import app.dialog.ActivityTracker
import app.dialog.DialogListener
import selnerex.com.selnerex.R

object PermissionDialogs {

    fun requestCameraPermission(activity: Activity, permissionEventListener: PermissionEventListener) {
        PermissionHelper.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), permissionEventListener
        )
    }

    fun requestStoragePermission(activity: Activity, permissionEventListener: PermissionEventListener) {
        PermissionHelper.requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), permissionEventListener
        )
    }
    /**
     * POST_NOTIFICATIONS is a runtime permission only from Android 13 (API 33) onward. It is
     * passed on unchanged whatever the device version.
     */
    fun requestNotificationPermission(activity: Activity, permissionEventListener: PermissionEventListener) {
        PermissionHelper.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), permissionEventListener
        )
    }

    fun requestContactsPermission(activity: Activity, permissionEventListener: PermissionEventListener) {
        PermissionHelper.requestPermissions(activity, arrayOf(Manifest.permission.READ_CONTACTS), permissionEventListener
        )
    }

    /**
     * The caller supplies the subtitle, unlike the notification and contacts dialogs, whose texts
     * are fixed. The third argument is null, and the OK string fills the following slot.
     */
    fun showCameraPermissionDialog(activity: Activity, subTitle: String, permissionEventListener: PermissionEventListener) {
        val negativeText = activity.getString(R.string.ok)
        ActivityTracker.showDialog(activity,
            activity.getString(R.string.camera_permission_issue),
            subTitle,
            null,
            negativeText,
            object : DialogListener {
                // Confirming runs the camera request again with the same listener, so the outcome
                // reaches the original caller.
                override fun onPositive() {
                    requestCameraPermission(activity, permissionEventListener)
                }

                // Dismissing makes no request, and this method never calls the listener.
                override fun onNegative() {}
            })
    }

    fun showStoragePermissionDialog(activity: Activity, subTitle: String, permissionEventListener: PermissionEventListener) {
        val negativeText = activity.getString(R.string.ok)
        ActivityTracker.showDialog(activity,
            activity.getString(R.string.title_storage_permission_denied),
            subTitle,
            null,
            negativeText,
            object : DialogListener {
                override fun onPositive() {
                    requestStoragePermission(activity, permissionEventListener)
                }

                override fun onNegative() {
                }
            })
    }
    /**
     * Title and message are fixed strings, so this dialog needs no text from the caller.
     */
    fun showNotificationPermissionDialog(activity: Activity, permissionEventListener: PermissionEventListener) {
        val negativeText = activity.getString(R.string.ok)
        ActivityTracker.showDialog(activity,
            activity.getString(R.string.notification_permission),
            activity.getString(R.string.please_enable_permission_notification),
            null,
            negativeText,
            object : DialogListener {
                override fun onPositive() {
                    requestNotificationPermission(activity, permissionEventListener)
                }

                override fun onNegative() {
                }
            })
    }

    /**
     * The OK string is held in a value named positiveText, but it fills the same argument slot
     * that the other dialogs give negativeText.
     */
    fun showContactsPermissionDialog(activity: Activity, permissionEventListener: PermissionEventListener) {
        val positiveText = activity.getString(R.string.ok)
        ActivityTracker.showDialog(activity,
            activity.getString(R.string.contact_permission),
            activity.getString(R.string.please_enable_contact_permission),
            null,
            positiveText,
            object : DialogListener {
                override fun onPositive() {
                    requestContactsPermission(activity, permissionEventListener)
                }

                override fun onNegative() {
                }
            })
    }

    /**
     * These helpers return Unit and serve as the information dialogs' callbacks, so choosing the
     * action there starts no further work in this object.
     */
    private fun ignoreAction1() = Unit

    private fun ignoreAction2() = Unit

    private fun ignoreAction3() = Unit

    private fun ignoreAction4() = Unit

    /**
     * The detail text is the full-screen-intent string followed by the background-launch string,
     * and the buttons read open_app_info and not_now.
     */
    fun showReminderInfoDialog(activity : Activity){
        val mainTitle = activity.getString(R.string.information)
        val subTitle = activity.getString(R.string.please_enable_contact_permission)
        val detailText = activity.getString(R.string.reminder_alarm_info_full_screen_intent)+
                activity.getString(R.string.reminder_alarm_info_full_screen_background_launch)
        val okText = activity.getString(R.string.open_app_info)
        val noText = activity.getString(R.string.not_now)
        ActivityTracker.showActionDialog(activity,mainTitle,subTitle,detailText,okText,noText) { ignoreAction1() }
    }

    /**
     * This method and the next take the subtitle from the caller. They differ only in the second
     * part of the detail text, which is looked up by a numeric resource id.
     */
    fun showSubtitleDialogOne(activity: Activity, subTitleText: String){
        val mainTitle = activity.getString(R.string.information)
        val subTitle = subTitleText
        val detailText = activity.getString(R.string.reminder_alarm_info_full_screen_intent)+
                activity.getString(2131952394)
        val okText = activity.getString(R.string.open_app_info)
        val noText = activity.getString(R.string.not_now)
        ActivityTracker.showActionDialog(activity,mainTitle,subTitle,detailText,okText,noText) { ignoreAction2() }
    }

    fun showSubtitleDialogTwo(activity: Activity, subTitleText: String){
        val mainTitle = activity.getString(R.string.information)
        val subTitle = subTitleText
        val detailText = activity.getString(R.string.reminder_alarm_info_full_screen_intent)+
                activity.getString(2131952397)
        val okText = activity.getString(R.string.open_app_info)
        val noText = activity.getString(R.string.not_now)
        ActivityTracker.showActionDialog(activity,mainTitle,subTitle,detailText,okText,noText) { ignoreAction3() }

    }

    /**
     * Uses the fixed notification subtitle, and adds the not-granted alarm notifications text
     * after the full-screen-intent detail.
     */
    fun showSubtitleDialogThree(activity: Activity){
        val mainTitle = activity.getString(R.string.information)
        val subTitle = activity.getString(R.string.please_enable_permission_notification)
        val detailText = activity.getString(R.string.reminder_alarm_info_full_screen_intent)+
                activity.getString(R.string.not_granted_alarm_notificaitons)
        val okText = activity.getString(R.string.open_app_info)
        val noText = activity.getString(R.string.not_now)
        ActivityTracker.showActionDialog(activity,mainTitle,subTitle,detailText,okText,noText) { ignoreAction4() }
    }
}
