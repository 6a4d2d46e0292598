package app.dialog

/**
 * The two ways out of a dialog shown by ActivityTracker.
 */
interface DialogListener {
    fun onPositive()
    fun onNegative()
}
