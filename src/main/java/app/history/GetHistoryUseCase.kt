/*
 * Loads stored history for a date range, optionally limited to one type and to names containing a
 * search text, and reports the outcome as a HistoryResult. invoke maps the caller's filter code,
 * fetches the group names in range, loads each group's entries through groupHistoryByDate, and
 * narrows them through filterAndGroup when a query is given. Work runs on the CoroutineDispatchers
 * dispatcher, and any thrown exception becomes a failed Result.
 */
package app.history

import android.util.Log
import app.common.CoroutineDispatchers
import app.data.HistoryRepository
import app.medical.History
import app.alarm.HistoryRepository as HistoryDateFormatter
import java.util.Locale
import kotlinx.coroutines.withContext

class GetHistoryUseCase(
    private val repository: HistoryRepository
) {
    /**
     * Returns Empty when the range has no groups, NoResults when a non-empty query matches
     * nothing, and Success otherwise.
     */
    suspend operator fun invoke(params: Params): Result<HistoryResult> = withContext(CoroutineDispatchers.instance.dispatcher()) {
        runCatching {
            val filterValue = mapFilterType(params.filterType)
            val minDate = repository.getEarliestDate()
            val maxDate = repository.getLatestDate()

                // Checks the whole stored date range, not only the requested one
                val isFilteredHistoryCompletelyEmpty = (if (filterValue == 0) {
                    repository.getHistoriesBetweenDates(minDate, maxDate)
                } else {
                    repository.getHistoriesBetweenDatesByType(minDate, maxDate, filterValue)
                }).isEmpty()

                // Group names inside the requested range become the keys and the order for every
                // later step.
                val groupList = (if (filterValue == 0) {
                    repository.getHistoriesBetweenDates(params.fromDate, params.toDate)
                } else {
                    repository.getHistoriesBetweenDatesByType(params.fromDate, params.toDate, filterValue)
                }).toList()
                Log.d("GetHistoryUseCase", "groupList.isEmpty(: " + groupList.isEmpty())
                if (groupList.isEmpty()) {
                    // The extra flag lets callers tell an empty range apart from having no history
                    // of this type at all.
                    return@runCatching HistoryResult.Empty(
                        filterType = params.filterType,
                        isFilteredHistoryCompletelyEmpty = isFilteredHistoryCompletelyEmpty
                    )
                }

                val historyCollection = groupHistoryByDate(groupList, filterValue)


                Log.d("GetHistoryUseCase", "invoke: " + params.searchQuery)

                // An empty query skips filtering, so Success then carries every fetched group
                // unchanged.
                if (params.searchQuery.isNotEmpty()) {
                    val searchResults = filterAndGroup(params.searchQuery, historyCollection, filterValue)
                    Log.d("GetHistoryUseCase", "searchResults: ${searchResults}")
                    // Checking only the group list is enough, since filterAndGroup adds a group
                    // only if it kept at least one entry.
                    if (searchResults.first.isEmpty()) {
                        return@runCatching HistoryResult.NoResults
                    }
                    // Dates are parsed from the filtered group list, so dateHistoryList lines up
                    // with groupList.
                    return@runCatching HistoryResult.Success(
                        groupList = searchResults.first,
                        historyCollection = searchResults.second,
                        dateHistoryList = HistoryDateFormatter.parseGroupDates(searchResults.first)
                    )
                } else {
                    return@runCatching HistoryResult.Success(
                        groupList = groupList,
                        historyCollection = historyCollection,
                        dateHistoryList = HistoryDateFormatter.parseGroupDates(groupList)
                    )
                }
            }
    }

    data class Params(
        val fromDate: Long,
        val toDate: Long,
        val filterType: Int,
        val searchQuery: String
    )

    /**
     * Caller code 0 becomes 1, and 1 becomes 2. Any other code, such as 5, becomes 0, which turns
     * off type filtering.
     */
    private fun mapFilterType(type: Int): Int {
        return when (type) {
            0 -> 1
            1 -> 2
            else -> 0
        }
    }

    /**
     * Issues one repository query per group name. The insertion-ordered map keeps groupList order,
     * and a repeated name overwrites its earlier entry.
     */
    private suspend fun groupHistoryByDate(
        groupList: List<String>,
        filterValue: Int
    ): Map<String, List<History>> {
        val historyCollection = mutableMapOf<String, List<History>>()
        groupList.forEach { dateName ->
            val data = if (filterValue == 0) {
                repository.getHistoriesByName(dateName)
            } else {
                repository.getHistoriesByNameAndType(dateName, filterValue)
            }.toList()
            historyCollection[dateName] = data
        }
        return historyCollection
    }

    /**
     * Receives the mapped value, so caller code 0 arrives as 1 and keeps only entries with
     * historyType 1. Matching is a case-insensitive substring test under Locale.ROOT.
     */
    private fun filterAndGroup(
           query: String,
        data: Map<String, List<History>>,
        filterType: Int
    ): Pair<List<String>, Map<String, List<History>>> {
        val resultGroups = mutableListOf<String>()
        val resultMap = mutableMapOf<String, List<History>>()

        val lowerQuery = query.lowercase(Locale.ROOT)

        data.keys.forEach { groupName ->
            val items = data[groupName] ?: return@forEach
            val filteredItems = items.filter { item ->
                val matchesQuery = (item.historyName?.lowercase(Locale.ROOT) ?: "").contains(lowerQuery)
                matchesQuery && when (filterType) {
                    0 -> true
                    1 -> item.historyType == 1
                    2 -> item.historyType == 2
                    else -> false
                }
            }

            // Groups left with no matching entries are dropped from both the list and the map.
            if (filteredItems.isNotEmpty()) {
                resultGroups.add(groupName)
                resultMap[groupName] = filteredItems.toList()
            }
        }

        return resultGroups to resultMap
    }
}
