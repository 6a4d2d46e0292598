package app.listener

/**
 * Told which dose time of the timing list was tapped.
 */
interface TimingClickListener {
    fun onTimingClick(position: Int)
}
