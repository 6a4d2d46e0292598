package app.history2

sealed class HistoryEffect {
    object NavigateBack : HistoryEffect()
    data class ShowToast(val message: String) : HistoryEffect()
    object ShowFilterMenu : HistoryEffect()
    data class NavigateToPdfViewer(val path: String, val title: String, val startDate: Long = 0, val endDate: Long = 0) : HistoryEffect()
    /**
     * Abstract with a protected constructor, so only a subclass can be instantiated.
     */
    abstract class Dismissed protected constructor() : HistoryEffect()
    object ShowDatePicker : HistoryEffect()
}
