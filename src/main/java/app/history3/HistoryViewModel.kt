/*
 * Drives a history screen: one HistoryViewState lives in a StateFlow and changes only through
 * applyReducer, while one-off UI actions such as toasts, navigation and pickers go out as
 * HistoryEffect values on a SharedFlow. On creation, observeHistoryRange asks the repository
 * whether any history exists and, if it does, sets the range to the earliest and latest stored
 * dates and starts the first load. User intents arrive through onEvent, which updates the filter,
 * date range, search or display mode in state and then calls loadHistoryData. That method builds
 * GetHistoryUseCase parameters from the current state, so state must be written before each load.
 * Report and profile requests run in their own coroutines and answer only through effects, and a
 * generation counter lets only the latest history load write its result.
 */
package app.history3

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.common.CoroutineDispatchers
import app.data.HistoryRepository
import app.history.GetHistoryUseCase
import app.history.HistoryResult
import app.history.ProfileLoader
import app.history.ReportLoader
import app.history2.DisplayMode
import app.history2.HistoryEffect
import app.history2.HistoryIntent
import app.history2.HistoryViewState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.R
import java.util.Calendar

/**
 * Holds the repository and three loaders that the view model delegates to; the Application serves
 * both for string lookups and as the context passed into report and profile parameters.
 */
class HistoryViewModel(
    private val application: Application,
    private val getHistoryUseCase: GetHistoryUseCase,
    private val generateReportUseCase: ReportLoader,
    private val generateProfileUseCase: ProfileLoader,
    private val repository: HistoryRepository
) : AndroidViewModel(application) {


    /**
     * Its only writer is applyReducer, so observers of state always receive a whole
     * HistoryViewState copy.
     */
    private val mutableState : MutableStateFlow<HistoryViewState> = MutableStateFlow(HistoryViewState() )
    val state: StateFlow<HistoryViewState> = mutableState

    /**
     * Created with no replay, so an effect emitted while nothing collects effects is not delivered
     * later; emit waits for slow collectors, which is why sendEffect emits from a launched
     * coroutine instead of inline.
     */
    private val effectChannel : MutableSharedFlow<HistoryEffect> = MutableSharedFlow<HistoryEffect>()
    val effects: SharedFlow<HistoryEffect> = effectChannel



    /**
     * Mirror the current range as Calendar values; each path that changes fromDate and toDate sets
     * these to the same millisecond values it writes into state.
     */
    private val startCalendar = Calendar.getInstance()
    private val endCalendar = Calendar.getInstance()

    /**
     * Incremented by each loadHistoryData call; a load whose captured value no longer matches has
     * been superseded and discards its result.
     */
    private var loadGeneration = 0

    /**
     * Must stay below the property declarations, because Kotlin runs property initializers and
     * init blocks in source order, and observeHistoryRange uses mutableState and loadGeneration.
     */
    init {
        observeHistoryRange()
    }
    /**
     * Reads the current state, applies the reducer to it and stores the returned copy; for example
     * applyReducer { copy(isLoading = true) } changes that one field and keeps all others.
     */
    private fun applyReducer(reducer: HistoryViewState.() -> HistoryViewState) {
        mutableState.value = mutableState.value.reducer()
    }

    /**
     * The caller does not wait for delivery; each effect is emitted from its own coroutine.
     */
    private fun sendEffect(effect: HistoryEffect) {
        viewModelScope.launch {
            effectChannel.emit(effect)
        }
    }


    /**
     * Only ALL_HISTORY triggers work: it fetches the stored date bounds, resets search and
     * selection, and reloads. Other modes just record the mode and keep the current range and data
     * until a later SetDateRange.
     */
    private fun onDisplayModeChanged(displayMode: DisplayMode) {
        Log.d("HistoryViewModel", "handleDisplayModeChange: $displayMode")

        // Only perform work if the mode has actually changed
        if (mutableState.value.displayMode == displayMode) {
            return
        }

        if (displayMode == DisplayMode.ALL_HISTORY) {
            Log.d("HistoryViewModel", "handleDisplayModeChange: ALL_HISTORY $displayMode")
            viewModelScope.launch {
                // If either date lookup throws, the message goes into state and displayMode stays
                // unchanged, so the same mode can be requested again.
                val (earliestDate, latestDate) = try {
                    repository.getEarliestDate() to repository.getLatestDate()
                } catch (e: Exception) {
                    applyReducer { copy(errorMessage = e.message) }
                    return@launch
                }

                // Update internal calendars
                startCalendar.timeInMillis = earliestDate
                endCalendar.timeInMillis = latestDate

                // Mode, range and reset fields go into one copy before loadHistoryData reads them;
                // -1 in selectedDatePosition means no date is selected.
                applyReducer {
                    copy(
                        displayMode = displayMode,
                        fromDate = earliestDate,
                        toDate = latestDate,
                        searchQuery = "",
                        selectedDatePosition = -1

                    )
                }
                // Trigger a single, unified data load after all state is updated.
                loadHistoryData()
            }
        } else {
            Log.d("HistoryViewModel", "handleDisplayModeChange: else $displayMode")

            // For any other mode, only update the mode
            applyReducer {
                copy(displayMode = displayMode)
            }
        }
    }
    /**
     * Each known ReportLoader failure maps to its own effect: a missing subscription opens the
     * filter menu, an invalid range or no history shows a localized toast, and any other exception
     * shows its message or a fixed fallback text.
     */
    private fun loadReport(startDate: Long, endDate: Long) {
        viewModelScope.launch {
            try {
                val params = ReportLoader.ReportParams(application, startDate, endDate)
                val result = generateReportUseCase.generateReport(params)

                // fold handles failures returned inside the Result, while the surrounding catch
                // covers exceptions thrown by generateReport itself, so both paths end in an
                // effect.
                result.fold(
                    onSuccess = { filePath ->
                        // Fetch title using application context and trigger navigation.
                        val title = application.getString(R.string.tv_history_report)
                        sendEffect(HistoryEffect.NavigateToPdfViewer(filePath, title, startDate, endDate))
                    },
                    onFailure = { exception ->
                        // Post an error to the UI

                        when (exception) {
                            is ReportLoader.ReportSubscriptionRequiredException -> sendEffect(
                                HistoryEffect.ShowFilterMenu)
                            is ReportLoader.InvalidDateRangeException -> sendEffect(HistoryEffect.ShowToast(application.getString(R.string.message_select_valid_date)))
                            is ReportLoader.NoHistoryException -> sendEffect(HistoryEffect.ShowToast(application.getString(R.string.message_no_history_available)))
                            else -> sendEffect(HistoryEffect.ShowToast(exception.message ?: "Error generating report"))

                        }
                    }
                )
            } catch (e: Exception) {
                // Post a general failure message to the UI
                sendEffect(HistoryEffect.ShowToast(e.message ?: "Error generating report"))
            }
        }
    }

    /**
     * Checks run in a fixed order: without a subscription the filter menu is shown even when no
     * history exists, and with no entries the date picker is shown before any profile generation
     * is attempted.
     */
    private fun loadProfile() {
        // 1. Launch a coroutine in the view model's scope for non-blocking execution.
        viewModelScope.launch {
            try {

                if (!repository.hasSubscription()) {
                    sendEffect(HistoryEffect.ShowFilterMenu)
                    return@launch
                }

                // 2. Perform a preliminary check to see if history data exists.
                val hasData = repository.getHistoryEntries().isNotEmpty()
                if (!hasData) {
                    // If no history data exists, show the date picker.
                    sendEffect(HistoryEffect.ShowDatePicker)
                    return@launch // Exit the function here
                }

                // 3. If a subscription is present and data exists, proceed to generate the profile.
                val param = ProfileLoader.ProfileParams(application)
                val result = generateProfileUseCase.generateProfile(param)

                // Failures reported by the loader reuse the same responses:
                // SubscriptionRequiredException opens the filter menu and
                // ProfileUnavailableException the date picker.
                result.fold(
                    onSuccess = { filePath ->
                        val title = application.getString(R.string.tv_profile_report)
                        sendEffect(HistoryEffect.NavigateToPdfViewer(filePath, title))
                    },
                    onFailure = { exception ->
                        // 4. Handle specific failure cases by posting a single, relevant event.
                        when (exception) {

                            is ProfileLoader.SubscriptionRequiredException -> sendEffect(
                                HistoryEffect.ShowFilterMenu)

                            is ProfileLoader.ProfileUnavailableException -> sendEffect(
                                HistoryEffect.ShowDatePicker)

                            else -> sendEffect(
                                HistoryEffect.ShowToast(exception.message
                                    ?: "Error generating profile"))
                        }
                    }
                )
            } catch (e: Exception) {
                // 5. Catch any other unexpected exceptions and post a general error message.
                sendEffect(HistoryEffect.ShowToast(e.message ?: "Error generating profile"))
            }
        }
    }

    /**
     * Counts on the IO dispatcher; a count of 0, or any negative value, is treated as empty.
     */
    private suspend fun isHistoryEmpty(): Boolean = withContext(CoroutineDispatchers.io) {
        repository.getHistoryCount() <= 0
    }

    private fun loadHistoryData() {
        // Taken before launching, so the order of calls, not the order in which coroutines finish,
        // decides which load wins: if loads 3 and 4 overlap, only generation 4 writes its result.
        val generation = ++loadGeneration
        viewModelScope.launch {
            // isLoading is cleared by whichever branch ends this load; a superseded load leaves
            // that to the newer one.
            applyReducer { copy(isLoading = true) }

            val empty = try {
                isHistoryEmpty()
            } catch (e: Exception) {
                applyReducer { copy(isLoading = false, errorMessage = e.message) }
                return@launch
            }
            // With no stored history at all, the use case is skipped and only emptyHistory is
            // raised.
            if (empty) {
                Log.d("HistoryViewModel", "loadHistoryData: empty ")
                applyReducer {
                    copy(
                        isLoading = false,
                        emptyHistory = true
                    )
                }
                return@launch // Stop the function here
            }

            // Parameters come from state at this moment, so callers must apply their changes
            // before calling loadHistoryData.
            val currentState = mutableState.value
            val params = GetHistoryUseCase.Params(
                fromDate = currentState.fromDate,
                toDate = currentState.toDate,
                filterType = currentState.filterType,
                searchQuery = currentState.searchQuery
            )
            val result = getHistoryUseCase(params)
            // A newer load has started; its result takes precedence over this one.
            if (generation != loadGeneration) return@launch


            result.onSuccess { historyResult ->
                when (historyResult) {
                    is HistoryResult.Success -> {
                        // Selects the last date: a dateHistoryList of 5 entries gives position 4,
                        // and an empty one gives -1.
                        applyReducer {
                            copy(
                                isLoading = false,
                                groupList = historyResult.groupList,
                                historyCollection = historyResult.historyCollection,
                                dateHistoryList = historyResult.dateHistoryList,
                                selectedDatePosition = if (historyResult.dateHistoryList.isNotEmpty()) historyResult.dateHistoryList.size - 1 else -1,
                                noResultsFound = false,
                                noHistoryForFilter = false
                            )
                        }
                    }

                    is HistoryResult.Empty -> {
                        // Empty clears the lists and raises noHistoryForFilter, passing
                        // isFilteredHistoryCompletelyEmpty through from the use case.
                        applyReducer {
                            copy(
                                isLoading = false,
                                groupList = emptyList(),
                                historyCollection = linkedMapOf(),
                                dateHistoryList = emptyList(),
                                noResultsFound = false,
                                noHistoryForFilter = true,
                                isFilteredHistoryCompletelyEmpty = historyResult.isFilteredHistoryCompletelyEmpty
                            )
                        }
                    }

                    is HistoryResult.NoResults -> {
                        // NoResults also clears the lists but raises noResultsFound instead,
                        // keeping the two outcomes distinguishable in state.
                        applyReducer {
                            copy(
                                isLoading = false,
                                groupList = emptyList(),
                                historyCollection = linkedMapOf(),
                                dateHistoryList = emptyList(),
                                noResultsFound = true,
                                noHistoryForFilter = false
                            )
                        }
                    }
                }
            }
            // Runs only for a failed Result, just as onSuccess above runs only for a successful
            // one, so exactly one of the two updates applies.
            result.exceptionOrNull()?.let { error ->
                applyReducer {
                    copy(
                        isLoading = false,
                        errorMessage = error.message
                        )
                }
            }
        }
    }

    /**
     * Sets the initial view: monthly filter and ALL_HISTORY mode spanning the earliest to latest
     * stored dates, then the first load. Any repository exception ends loading and stores its
     * message.
     */
    private fun observeHistoryRange() {
        viewModelScope.launch {
            applyReducer {copy(
                isLoading = true
            )}
            try {
                val empty = isHistoryEmpty()
                if (empty) {
                    applyReducer {
                        copy(
                            isLoading = false,
                            emptyHistory = true,
                        )
                    }
                    return@launch // Stop the function here
                }

                val earliest = repository.getEarliestDate()
                val latest = repository.getLatestDate()

                startCalendar.timeInMillis = earliest
                endCalendar.timeInMillis = latest


                // isLoading is cleared here, and loadHistoryData sets it again when its coroutine
                // starts, so loading is shown until data arrives.
                applyReducer {
                    copy(
                        isLoading = false,
                        filterType = Calendar.MONTH,
                        displayMode = DisplayMode.ALL_HISTORY,
                        fromDate = earliest,
                        toDate = latest,
                    )
                }

                loadHistoryData()
            } catch (e: Exception) {
                applyReducer {
                    copy(
                        isLoading = false,
                        errorMessage = e.message
                    )
                }

            }
        }

    }

    /**
     * Emits NavigateBack; the stored error message itself is cleared through the ResetFilters
     * intent.
     */
    fun dismissError() {
        viewModelScope.launch {
            sendEffect(HistoryEffect.NavigateBack)
        }

    }

    // Central event handler for all user interactions.
    fun onEvent(event: HistoryIntent) {
        // Branches that change load inputs compare with current state first, so repeating a value
        // starts no new load; hiding the search bar is the exception and always clears the query
        // and reloads.
        when (event) {
            // Handle changes in the filter type.
            is HistoryIntent.SetFilterType -> {
                // A different filter type also clears search and selection before reloading.
                if (mutableState.value.filterType != event.filterType) {
                    applyReducer { copy(
                        filterType = event.filterType,
                        searchQuery = "",
                        selectedDatePosition = -1,
                    ) }

                    loadHistoryData()
                }
            }

            // Handle changes in display mode (e.g., all history vs. custom range).
            is HistoryIntent.SetDisplayMode -> {
                onDisplayModeChanged(event.displayMode)

            }

            // Handle updates to the 'from' and 'to' dates.
            is HistoryIntent.SetDateRange -> {
                val currentState = mutableState.value
                // A change in either bound is enough to reload; the calendars, range, cleared
                // search and selection are all set before loadHistoryData reads state.
                if (currentState.fromDate != event.fromDate || currentState.toDate != event.toDate) {
                    startCalendar.timeInMillis = event.fromDate
                    endCalendar.timeInMillis = event.toDate
                    applyReducer {

                        copy(
                            fromDate = event.fromDate,
                            toDate = event.toDate,
                            searchQuery = "", // Clear search query when date range changes
                            selectedDatePosition = -1,

                            )
                    }
                    loadHistoryData()
                }
            }

            // Handle changes to the search query.
            is HistoryIntent.SetSearchQuery -> {
                val currentState = mutableState.value
                // Every distinct query, including each intermediate value, starts its own load,
                // and the generation check keeps only the newest result.
                if (currentState.searchQuery != event.query) {
                    applyReducer {
                        copy(
                            searchQuery = event.query
                        )
                    }
                    loadHistoryData()
                }
            }

            // Handle toggling the visibility of the search bar.
            is HistoryIntent.SetSearchVisibility -> {
                applyReducer { copy(isSearchVisible = event.isVisible) }
                // Hiding reloads even when the query was already empty.
                if (!event.isVisible) {
                    applyReducer { copy(searchQuery = "") } // Clear search query if search bar is hidden
                    loadHistoryData()
                }
            }

            is HistoryIntent.ClearSearch -> loadProfile()
            is HistoryIntent.GenerateHistoryReport -> loadReport(event.startDate, event.endDate)
            is HistoryIntent.ExportHistory -> loadHistoryData()
            is HistoryIntent.ResetFilters -> applyReducer {
                // Only errorMessage is cleared; filter, range and search are kept.
                copy(errorMessage = null)
            }
        }

    }
}
