/*
 * Closed set of requests a history screen sends: filtering, display mode, search, date range,
 * reset, and exporting or generating a report.
 */
package app.history2

sealed class HistoryIntent {
    data class SetFilterType(val filterType: Int) : HistoryIntent()
    data class SetDisplayMode(val displayMode: DisplayMode) : HistoryIntent()
    data class GenerateHistoryReport(val startDate: Long, val endDate: Long) : HistoryIntent()
    data class SetSearchQuery(val query: String) : HistoryIntent()
    data class SetSearchVisibility(val isVisible: Boolean) : HistoryIntent()
    object ClearSearch : HistoryIntent()
    object ExportHistory : HistoryIntent()
    /**
     * Range bounds are Long, matching the report and view-state dates.
     */
    data class SetDateRange(val fromDate: Long, val toDate: Long) : HistoryIntent()
    object ResetFilters : HistoryIntent()
}
