package app.ads

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import selnerex.com.selnerex.R

/**
 * The billing and store dialogs: one is kept at a time so the screen can dismiss it.
 */
object AdManager {
    private var dialog: AlertDialog? = null

    private fun show(activity: Activity, message: Int, onOk: (() -> Unit)? = null) {
        dismissDialog()
        dialog = MaterialAlertDialogBuilder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ -> onOk?.invoke() }
            .show()
    }

    /** The purchase failed in the store. */
    fun showAd(activity: Activity) = show(activity, R.string.billing_error_message)

    /** The user left the purchase. */
    fun loadAd(activity: Activity) =
        Toast.makeText(activity, R.string.purchase_cancelled_message, Toast.LENGTH_SHORT).show()

    /** The store could not be reached; then runs after OK. */
    fun showAdThen(activity: Activity, then: () -> Unit) = show(activity, R.string.billing_network_error_message, then)

    /** The store is installed but the billing service could not be reached. */
    fun showBillingErrorDialog(activity: Activity) = show(activity, R.string.billing_unavailable_message)

    /** No store on this device, so nothing can be bought or restored. */
    fun showStoreUnavailableDialog(activity: Activity) = show(activity, R.string.store_unavailable_message)

    fun showRestoreAd(activity: Activity) = show(activity, R.string.restore_unavailable_message)

    fun showRetryDialog(activity: Activity, retry: () -> Unit) {
        dismissDialog()
        dialog = MaterialAlertDialogBuilder(activity)
            .setMessage(R.string.no_internet_message)
            .setPositiveButton(R.string.retry) { _, _ -> retry() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** Offers the store's page of the app; without a store app the web page opens. */
    fun showPlayStorePrompt(activity: Activity) {
        dismissDialog()
        dialog = MaterialAlertDialogBuilder(activity)
            .setMessage(R.string.store_unavailable_message)
            .setPositiveButton(R.string.ok) { _, _ ->
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }
}
