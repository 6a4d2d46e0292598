package callback

/**
 * Told which row of a list dialog was picked.
 */
typealias Callback2 = (index: Int) -> Unit
