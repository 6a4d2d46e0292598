/*
 * Immutable snapshot of the history screen: loading and error flags, filter and search settings,
 * date selection and History records grouped by string key.
 */
package app.history2

import app.medical.History

/**
 * Defaults are filterType 2, all-history mode, zero dates and selectedDatePosition -1, which is no
 * valid index.
 */
data class HistoryViewState(
    val isLoading: Boolean = false,

    val filterType: Int = 2,
    val displayMode: DisplayMode = DisplayMode.ALL_HISTORY,
    val fromDate: Long = 0,
    val toDate: Long = 0,
    val searchQuery: String = "",

    val groupList: List<String> = emptyList(),
    val historyCollection: Map<String, List<History>> = mutableMapOf(),

    val dateHistoryList: List<Long> = emptyList(),
    val selectedDatePosition: Int = -1,

    val errorMessage: String? = null,

    val isSearchVisible: Boolean = false,
    val noResultsFound: Boolean = false,
    val noHistoryForFilter: Boolean = false,
    val emptyHistory: Boolean = false,
    val isFilteredHistoryCompletelyEmpty: Boolean = false
)
