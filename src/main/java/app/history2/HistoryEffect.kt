/*
 * Closed set of one-off actions for the history screen: navigation, toasts, menus and pickers.
 */
package app.history2

sealed class HistoryEffect {
    object NavigateBack : HistoryEffect()
    data class ShowToast(val message: String) : HistoryEffect()
    object ShowFilterMenu : HistoryEffect()
    /**
     * Both dates default to 0 when omitted.
     */
    data class NavigateToPdfViewer(val path: String, val title: String, val startDate: Long = 0, val endDate: Long = 0) : HistoryEffect()
    object Dismissed : HistoryEffect()
    object ShowDatePicker : HistoryEffect()
}
