package dialogs

import android.app.Dialog

/**
 * The one loading dialog a screen may have up; a screen that goes away dismisses it.
 */
object LoadingDialog {
    private var dialog: Dialog? = null

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
