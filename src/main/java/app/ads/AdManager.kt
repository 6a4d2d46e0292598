package app.ads

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import selnerex.com.selnerex.R

/**
 * Despite its name, the message dialogs of the billing screens: a billing error, a cancelled
 * purchase, no connection (with a retry), no store. One dialog shows at a time; dismissDialog
 * closes it when its screen goes away.
 */
object AdManager {
    private var dialog: AlertDialog? = null

    /** The billing service dropped or is unavailable. */
    fun showAd(activity: Activity) {
        show(activity, R.string.billing_service_unavailable)
    }

    /** The user cancelled the purchase flow. */
    fun loadAd(activity: Activity) {
        show(activity, R.string.purchase_cancelled)
    }

    /** No connection: the positive button runs onRetry. */
    fun showAdThen(activity: Activity, onRetry: () -> Unit) {
        show(activity, R.string.no_internet_message, R.string.no_internet_title, R.string.billing_retry, onRetry)
    }

    /** The store is installed but the billing client could not get ready. */
    fun showPurchaseAd(activity: Activity) {
        show(activity, R.string.billing_not_ready)
    }

    /** No Play Store on this device, so nothing can be bought. */
    fun showBillingAd(activity: Activity) {
        show(activity, R.string.play_store_unavailable)
    }

    /** No Play Store on this device, so purchases can't be restored. */
    fun showRestoreAd(activity: Activity) {
        show(activity, R.string.restore_unavailable)
    }

    /** No Play Store on this device: offers the app's store page, which opens in a browser. */
    fun showPlayStorePrompt(activity: Activity) {
        show(activity, R.string.play_store_unavailable) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    private fun show(
        activity: Activity,
        message: Int,
        title: Int = R.string.billing_dialog_title,
        positiveText: Int = R.string.ok,
        onPositive: (() -> Unit)? = null
    ) {
        // A finishing screen has no window left to show a dialog in.
        if (activity.isFinishing) return
        dismissDialog()
        val builder = MaterialAlertDialogBuilder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText) { _, _ -> onPositive?.invoke() }
        if (onPositive != null) {
            builder.setNegativeButton(R.string.cancel, null)
        }
        dialog = builder.show()
    }
}
