package listener

/**
 * Told when a history row is gone, so the history is loaded again.
 */
interface DismissListener {
    fun onDismissed()
}
