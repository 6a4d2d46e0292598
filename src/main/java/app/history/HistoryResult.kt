/*
 * Models the three outcomes of a history lookup: populated groups, nothing in range, or no search
 * matches.
 */
package app.history

import app.medical.History

sealed class HistoryResult {
    data class Success(
        val groupList: List<String>,
        val historyCollection: Map<String, List<History>>,
        val dateHistoryList: List<Long>,
    ) : HistoryResult()

    data class Empty(
        val filterType: Int,
        val isFilteredHistoryCompletelyEmpty: Boolean
    ) : HistoryResult()

    object NoResults : HistoryResult()
}
