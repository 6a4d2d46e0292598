package app.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Shows the permission and information dialogs and keeps the one on screen, so a screen that goes
 * away can release it.
 */
object ActivityTracker {
    private var dialog: AlertDialog? = null

    /**
     * The button calls onPositive; closing the dialog otherwise calls onNegative. A null detail
     * adds nothing below the message.
     */
    fun showDialog(activity: Activity, title: String, message: String, detail: String?, buttonText: String, listener: DialogListener) {
        release()
        dialog = MaterialAlertDialogBuilder(activity)
            .setTitle(title)
            .setMessage(if (detail == null) message else message + "\n\n" + detail)
            .setPositiveButton(buttonText) { _, _ -> listener.onPositive() }
            .setOnCancelListener { listener.onNegative() }
            .show()
    }

    /**
     * The first button opens this app's system settings, then runs action; the second closes.
     */
    fun showActionDialog(activity: Activity, title: String, message: String, detail: String, okText: String, noText: String, action: () -> Unit) {
        release()
        dialog = MaterialAlertDialogBuilder(activity)
            .setTitle(title)
            .setMessage(message + "\n\n" + detail)
            .setPositiveButton(okText) { _, _ ->
                activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.packageName, null)))
                action()
            }
            .setNegativeButton(noText, null)
            .show()
    }

    fun release() {
        dialog?.dismiss()
        dialog = null
    }
}
