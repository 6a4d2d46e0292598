package app.common

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * A two-button question. The positive button calls onConfirm, the negative one onCancel; an empty
 * title or negative text leaves that part out.
 */
class ConfirmDialog(
    context: Context,
    title: String,
    message: String,
    positiveText: String,
    negativeText: String,
    listener: ConfirmDialogListener
) {
    interface ConfirmDialogListener {
        fun onConfirm()
        fun onCancel()
    }

    private val dialog: AlertDialog = MaterialAlertDialogBuilder(context)
        .setMessage(message)
        .setPositiveButton(positiveText) { _, _ -> listener.onConfirm() }
        .apply {
            if (title.isNotEmpty()) setTitle(title)
            if (negativeText.isNotEmpty()) setNegativeButton(negativeText) { _, _ -> listener.onCancel() }
        }
        .create()

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    fun setCancelable(cancelable: Boolean) = dialog.setCancelable(cancelable)
}
