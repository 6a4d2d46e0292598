package listener

/**
 * Told which date of the history's date row was picked; the index is also the page index.
 */
interface DateSelectionListener {
    fun scrollToDate(position: Int)
}
