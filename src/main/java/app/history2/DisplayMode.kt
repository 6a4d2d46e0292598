package app.history2

/**
 * What the history screen lists: every stored day, or only the chosen date range.
 */
enum class DisplayMode {
    ALL_HISTORY,
    DATE_RANGE
}
