package app.listeners

/**
 * Told which page of the upgrade pager to open.
 */
interface PageOpenListener {
    fun openPage(pageToOpen: Int)
}
