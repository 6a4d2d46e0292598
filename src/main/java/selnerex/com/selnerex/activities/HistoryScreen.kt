/*
 * Shows the user's medical history as a horizontal strip of dates linked to a pager of per-date
 * record groups. The user can filter by record type, switch between all history and a date range,
 * search by text or voice, and build reports. onCreate wires a HistoryViewModel; views send it
 * HistoryIntent events, and two coroutines collect its state (drawn by renderUi) and its one-off
 * effects (run by handleEffect). Each drawn state rebuilds the date strip and the pager. A
 * page-change callback, the scrollToDate listener and the selected index kept in AppSettings keep
 * the two in step. Date pickers take their bounds from HistoryRepository and send the chosen range
 * back as an intent.
 */
package selnerex.com.selnerex.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.speech.RecognizerIntent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.HistoryDateAdapter
import app.adapter.HistoryPageAdapter
import app.alarm.AppSettings
import app.alarm.BaseLocalizedActivity
import app.alarm.DialogHelper
import app.alarm.ReminderUtils
import app.alarm.TimeFormatter
import app.binding.ActivityHistoryBinding
import app.common.AndroidUtils
import app.history.GetHistoryUseCase
import app.history.ProfileLoader
import app.history.ReportLoader
import app.history2.DisplayMode
import app.history2.HistoryEffect
import app.history2.HistoryIntent
import app.history2.HistoryViewState
import app.history3.HistoryViewModel
import app.history3.HistoryViewModelFactory
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import listener.DateSelectionListener
import listener.DismissListener
import app.listener.PdfListener
import app.data.HistoryRepository
import app.medical.History
import app.common.ConfirmDialog
import app.common.NetworkUtils
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import selnerex.com.selnerex.R
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

/**
 * Implements DateSelectionListener, DismissListener and PdfListener, and passes itself to both
 * adapters it builds, so their callbacks arrive here as scrollToDate, onDismissed and onPdfReady.
 */
class HistoryScreen : BaseLocalizedActivity(), DateSelectionListener, DismissListener, PdfListener {

    private lateinit var viewModel: HistoryViewModel
    private lateinit var binding: ActivityHistoryBinding
    /**
     * Kept in a field so the dialog's own listener methods can reach and dismiss the instance that
     * showConfirmDialog created.
     */
    private var confirmDialog: ConfirmDialog? = null

    /**
     * Assigned in setupViewModel and also queried directly by the date pickers for the earliest
     * and latest record dates, so it must be set before any picker can open; onCreate ensures this
     * by calling setupViewModel before any listener is attached.
     */
    private lateinit var repository: HistoryRepository

    private var groupAdapter: HistoryPageAdapter? = null
    private var dateAdapter: HistoryDateAdapter? = null
    /**
     * The callback currently registered on the pager, kept so setupDateList can unregister it
     * before registering a fresh one on each render.
     */
    private var pageCallback: androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback? = null
    /**
     * Elapsed-realtime stamp of the last clear-button click that was let through; starting at 0
     * means the first click always passes isDoubleClick.
     */
    private var lastClickTime: Long = 0
    /**
     * Registered as a field initializer, which satisfies the Activity Result API rule that
     * launchers be registered before the activity reaches STARTED; each result is routed to
     * onSpeechResult.
     */
    private val speechLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onSpeechResult(result) }



    /**
     * The binding must be inflated before any setup step touches views. setupSearchView runs after
     * setupListeners, and a SearchView holds only one close listener, so the close listener set in
     * setupSearchView is the one that stays.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViewModel()
        setupToolbar()
        setupListeners()
        setupSearchView()
        observeViewModel()
    }

    /**
     * ViewModelProvider returns the existing HistoryViewModel for this activity when one survives
     * a configuration change, so the factory and the use cases built here only take effect on
     * first creation.
     */
    private fun setupViewModel() {
        val database = SelneRexRoomDB.getInstance(this)
        repository = HistoryRepository(this, database)

        val getHistoryUseCase = GetHistoryUseCase(repository)
        val generateReportUseCase = ReportLoader(repository)
        val generateProfile = ProfileLoader(repository)

        val factory = HistoryViewModelFactory(
            application,
            getHistoryUseCase,
            generateReportUseCase,
            generateProfile,
            historyRepository = repository
        )
        viewModel = ViewModelProvider(this, factory)[HistoryViewModel::class.java]
    }

    private fun setupSearchView() {
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean = false

            // Every keystroke, including clearing the text, is forwarded as SetSearchQuery with
            // null turned into an empty string. An empty query also hides the no-match panel right
            // away, without waiting for the next state. Returning true marks the change as
            // handled.
            override fun onQueryTextChange(newText: String?): Boolean {
                viewModel.onEvent(
                    HistoryIntent.SetSearchQuery(
                        newText.orEmpty()
                    )
                )

                if (newText.isNullOrEmpty()) {
                    binding.noMatchLayout.visibility = View.GONE
                }
                return true
            }
        })

        // Clears the query with submit=false, which still fires onQueryTextChange and so sends an
        // empty query. It then restores the content area and sends the empty query once more
        // explicitly. Returning false lets the SearchView go on with its default close behaviour.
        binding.searchView.setOnCloseListener {
            binding.searchView.setQuery("", false)
            AndroidUtils.hideKeyboard(this)

            binding.noMatchLayout.visibility = View.GONE
            binding.historyContent.visibility = View.VISIBLE

            viewModel.onEvent(
                HistoryIntent.SetSearchQuery("")
            )
            false
        }
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    /**
     * State and effects are collected in two separate coroutines in lifecycleScope, so a
     * long-running effect handler cannot hold back state rendering; both are cancelled when the
     * activity is destroyed.
     */
    private fun observeViewModel() {
        lifecycleScope.launch {
            viewModel.state.collect { state ->
                Log.d("HistoryScreen", "observeViewModel viewState: $state")
                renderUi(state)
            }
        }

        lifecycleScope.launch {
            viewModel.effects.collect { effect ->
                Log.d("HistoryScreen", "observeViewModel effect: $effect")
                handleEffect(effect)
            }
        }
    }

    /**
     * A loading state draws nothing and leaves the previous screen in place. An error is shown as
     * a toast, and the filters are then reset through the view model, which emits a new state that
     * is drawn on a later pass.
     */
    private fun renderUi(state: HistoryViewState) {
        if (state.isLoading) return

        if (state.errorMessage != null) {
            Toast.makeText(this, state.errorMessage, Toast.LENGTH_SHORT).show()
            viewModel.onEvent(HistoryIntent.ResetFilters)
        }

        when {
            state.emptyHistory -> {
                Log.d("HistoryScreen", "updateUI: ")
                showEmptyState()
            }

            state.noHistoryForFilter -> {
                Log.d("HistoryScreen", "state.noHistoryForFilter: ")
                renderFilterState(state)
            }

            state.noResultsFound -> {
                Log.d("HistoryScreen", "state.noResultsFound: ")
                setupDateList(state.dateHistoryList)
                // Passing -1 makes setupGroupList fall back to the last page, so the lists behind
                // the no-match panel are ready when the query is cleared.
                setupGroupList(-1, state.historyCollection)
                showNoResultsState()
            }

            state.groupList.isNotEmpty() -> {
                Log.d("HistoryScreen", "state.groupList.isNotEmpty(): ")
                // The argument means "disable", so false enables the display-mode button whenever
                // there are groups to show.
                setFilterButtonEnabled(false)
                renderState(state)
            }
        }
    }

    private fun renderState(state: HistoryViewState) {
        updateFilterText(state.filterType)
        updateDisplayMode(state.displayMode)

        if (state.displayMode == DisplayMode.DATE_RANGE) {
            updateDateRangeLabels(state.fromDate, state.toDate)
        }

        binding.dateRow.visibility = View.VISIBLE
        binding.groupHeader.visibility = View.VISIBLE

        binding.emptyStateLayout.visibility = View.GONE
        binding.noMatchLayout.visibility = View.GONE
        binding.filterLabel.visibility = View.GONE

        binding.historyContent.visibility = View.VISIBLE
        binding.dateRecycler.visibility = View.VISIBLE
        binding.groupPager.visibility = View.VISIBLE
        binding.searchToggle.visibility = View.VISIBLE

        binding.filterButton.visibility = View.VISIBLE
        binding.displayModeButton.visibility = View.VISIBLE
        setupDateList(state.dateHistoryList)

        // Uses the state's selected position when it is not negative, otherwise the last date. For
        // example, with 5 dates and selectedDatePosition -1 the pager opens at index 4; with no
        // dates the target is -1 and setupGroupList leaves the pager alone.
        val fallbackPosition = state.dateHistoryList.size - 1
        val targetPosition = state.selectedDatePosition.takeIf { it >= 0 } ?: fallbackPosition
        setupGroupList(targetPosition, state.historyCollection)
        updateSearchState(state.isSearchVisible, state.searchQuery)

        updateQueryHint(state.filterType)
    }

    private fun renderFilterState(state: HistoryViewState) {
        updateFilterText(state.filterType)
        // The display-mode button is disabled only when the filtered history is entirely empty, so
        // the user cannot switch modes with nothing to show.
        setFilterButtonEnabled(state.isFilteredHistoryCompletelyEmpty)

        // In date-range mode an empty result is explained through the filter label, which also
        // hides the no-match panel. In all-history mode the no-match panel is shown instead.
        if (state.displayMode == DisplayMode.DATE_RANGE) {
            updateDateRangeLabels(state.fromDate, state.toDate)
            updateFilterLabel(state.filterType)
        } else {
            binding.noMatchLayout.visibility = View.VISIBLE
            binding.filterLabel.visibility = View.GONE
        }

        binding.dateRecycler.visibility = View.GONE
        binding.groupHeader.visibility = View.GONE
        binding.groupPager.visibility = View.GONE
        binding.historyContent.visibility = View.GONE
        // Unchecking the toggle as well as hiding it keeps it in step with the hidden search bar
        // when it becomes visible again.
        binding.searchToggle.isChecked = false
        binding.searchToggle.visibility = View.GONE
        binding.searchBar.visibility = View.GONE
    }

    private fun showEmptyState() {
        binding.emptyStateLayout.visibility = View.VISIBLE
        binding.dateRow.visibility = View.GONE
        binding.dateRangeBar.visibility = View.GONE
        binding.noMatchLayout.visibility = View.GONE
        binding.dateRecycler.visibility = View.GONE
        binding.historyContent.visibility = View.GONE
        binding.groupPager.visibility = View.GONE
        binding.searchToggle.visibility = View.GONE
        binding.progressBar.visibility = View.GONE
        binding.searchBar.visibility = View.GONE
    }

    /**
     * Only swaps the content area for the no-match panel; the date row and search controls stay
     * visible so the user can change the query.
     */
    private fun showNoResultsState() {
        binding.noMatchLayout.visibility = View.VISIBLE
        binding.filterLabel.visibility = View.GONE
        binding.historyContent.visibility = View.GONE
    }

    private fun handleEffect(effect: HistoryEffect) {
        when (effect) {
            is HistoryEffect.ShowToast ->
                Toast.makeText(this, effect.message, Toast.LENGTH_SHORT).show()

            is HistoryEffect.NavigateToPdfViewer -> {
                val intent = Intent(this, PDFViewer::class.java).apply {
                    putExtra("extraPath", effect.path)
                    putExtra("title", effect.title)
                    // Date-range extras are attached only when both bounds are positive, so a
                    // report without a range reaches PDFViewer with just its path and title.
                    if (effect.startDate > 0 && effect.endDate > 0) {
                        putExtra("sendHistoryStartDate", effect.startDate)
                        putExtra("sendHistoryEndDate", effect.endDate)
                    }
                }
                startActivity(intent)
            }

            is HistoryEffect.ShowFilterMenu ->
                startActivity(Intent(this, UpgradeScreen::class.java))

            is HistoryEffect.ShowDatePicker ->
                showConfirmDialog()

            is HistoryEffect.NavigateBack ->
                startActivity(Intent(this, MyInformationScreen::class.java))

            HistoryEffect.Dismissed -> {
            }
        }
    }

    private fun showDisplayModeDialog() {
        DialogHelper.showBottomSheetList(
            this,
            items = listOf(getString(R.string.all_history), getString(R.string.date_range)),
            dialogTitle = getString(R.string.display_mode)
        ) { position ->
            when (position) {
                // List positions map straight to the two display modes; any other position is
                // ignored.
                0 -> viewModel.onEvent(HistoryIntent.SetDisplayMode(DisplayMode.ALL_HISTORY))
                1 -> viewModel.onEvent(HistoryIntent.SetDisplayMode(DisplayMode.DATE_RANGE))
            }
        }
    }

    private fun showFilterDialog() {
        DialogHelper.showBottomSheetList(
            this,
            items = arrayListOf(
                getString(R.string.all_history_full),
                getString(R.string.prescriptions),
                getString(R.string.symptoms)
            ),
            dialogTitle = getString(R.string.filter_by)
        ) { position ->
            when (position) {
                // Dialog positions differ from the filter codes: position 0 sends code 2, 1 sends
                // 0 and 2 sends 1. These codes match updateFilterText, where 0 is prescriptions, 1
                // is symptoms and anything else is all history.
                0 -> viewModel.onEvent(HistoryIntent.SetFilterType(2)) // All
                1 -> viewModel.onEvent(HistoryIntent.SetFilterType(0)) // Prescription
                2 -> viewModel.onEvent(HistoryIntent.SetFilterType(1)) // Symptoms
            }
        }
    }

    private fun setupListeners() {
        binding.filterButton.setOnClickListener {
            // Clearing with submit=false still fires onQueryTextChange, so the view model gets an
            // empty query before the new filter is chosen. The same pattern comes before the
            // display-mode and date-picker dialogs.
            binding.searchView.setQuery(
                "",
                false
            )
            showFilterDialog()
        }

        binding.displayModeButton.setOnClickListener {
            binding.searchView.setQuery(
                "",
                false
            )
            showDisplayModeDialog()
        }

        // The checked state after the click decides the direction, and it is sent to the view
        // model before the views change. The query is cleared in both directions, so showing or
        // hiding search always starts from empty text.
        binding.searchToggle.setOnClickListener {
            val isVisible = binding.searchToggle.isChecked
            viewModel.onEvent(HistoryIntent.SetSearchVisibility(isVisible))
            if (isVisible) {
                binding.searchView.setQuery(
                    "",
                    false
                )
                binding.searchBar.visibility = View.VISIBLE
            } else {
                AndroidUtils.hideKeyboard(this)
                binding.historyContent.visibility = View.VISIBLE
                binding.searchBar.visibility = View.GONE
                binding.searchView.setQuery(
                    "",
                    false
                )
            }
        }

        binding.searchView.setOnCloseListener {
            binding.searchView.setQuery("", false)
            AndroidUtils.hideKeyboard(this)
            binding.noMatchLayout.visibility = View.GONE
            binding.historyContent.visibility = View.VISIBLE

            false
        }

        binding.fromDateLayout.setOnClickListener {
            binding.searchView.setQuery(
                "",
                false
            )
            Log.d("HistoryScreen", "setupListeners: ")
            showFromDatePicker()
        }

        binding.toDateLayout.setOnClickListener {
            binding.searchView.setQuery(
                "",
                false
            )
            showToDatePicker()
        }

        binding.dateRangeButton.setOnClickListener { showDateRangeDialog() }

        // Clicks within 1000 ms of the last accepted one are dropped by isDoubleClick.
        binding.clearButton.setOnClickListener {
            if (!isDoubleClick()) {
                viewModel.onEvent(HistoryIntent.ClearSearch)
            }
        }

        binding.voiceButton.setOnClickListener { startVoiceSearch() }
    }

    private fun startVoiceSearch() {
        lifecycleScope.launch {
            if (NetworkUtils.isOnline(this@HistoryScreen)) {
                // The spoken-prompt text is chosen by comparing the filter button's label with
                // localized strings. It therefore depends on updateFilterText having set that
                // label from the same resources.
                val hintText = when (binding.filterButton.text.toString()) {
                    getString(R.string.symptoms) -> getString(R.string.speak_symptom_name)
                    getString(R.string.prescriptions) -> getString(R.string.speak_prescription_name)
                    else -> getString(R.string.speak_any_name)
                }

                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                    putExtra(
                        RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                    )
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE, java.util.Locale.getDefault().toLanguageTag())
                    putExtra(RecognizerIntent.EXTRA_PROMPT, hintText)
                }

                // Launching throws ActivityNotFoundException when no speech recognizer can handle
                // the intent; this is turned into a toast instead of a crash.
                try {
                    speechLauncher.launch(intent)
                } catch (_: ActivityNotFoundException) {
                    Toast.makeText(
                        this@HistoryScreen,
                        getString(R.string.speech_not_supported),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                ReminderUtils.showToast(
                    this@HistoryScreen, getString(R.string.unauthorized_deviceId)
                )
            }
        }
    }

    private fun onSpeechResult(result: ActivityResult) {
        // Only a successful result that carries data is used, and only its first candidate. A
        // cancelled result or an empty candidate list changes nothing.
        if (result.resultCode == RESULT_OK && result.data != null) {
            val filteredText =
                result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    ?.firstOrNull()

            filteredText?.let {
                // Setting the query here also fires onQueryTextChange with the trimmed text before
                // the explicit SetSearchQuery below.
                binding.searchView.setQuery(it.trim(), true)
                viewModel.onEvent(
                    HistoryIntent.SetSearchQuery(
                        it
                    )
                )
            }
        }
    }

    /**
     * A new dialog replaces the field on every call. Confirm dismisses it and clears the view
     * model's error; cancel only dismisses.
     */
    private fun showConfirmDialog() {
        confirmDialog =
            ConfirmDialog(this, getString(R.string.app_name), getString(R.string.select_options_msg),
                getString(R.string.today), getString(R.string.yesterday),
                object : ConfirmDialog.ConfirmDialogListener {
                    override fun onCancel() {
                        confirmDialog?.dismiss()
                    }

                    override fun onConfirm() {
                        confirmDialog?.dismiss()
                        viewModel.dismissError()
                    }
                })
        confirmDialog?.show()
    }

    /**
     * Both calendars start at the repository's earliest and latest record times, fetched in a
     * coroutine before the dialog is built. If the user applies without picking, the report covers
     * exactly those raw timestamps.
     */
    private fun showDateRangeDialog() {
        val fromCalendar = Calendar.getInstance()
        val toCalendar = Calendar.getInstance()

        lifecycleScope.launch {
            val minDate = repository.getEarliestDate()
            val maxDate = repository.getLatestDate()

            fromCalendar.timeInMillis = minDate
            toCalendar.timeInMillis = maxDate

            DialogHelper.showCustomDialog(
                this@HistoryScreen, R.layout.dialog_date_range,
            { dialogView, dialog ->

                val startDateText = dialogView.findViewById<TextView>(R.id.startDateText)
                val endDateText = dialogView.findViewById<TextView>(R.id.endDateText)
                val cancelButton = dialogView.findViewById<Button>(R.id.cancelButton)
                val applyButton = dialogView.findViewById<Button>(R.id.applyButton)

                startDateText.text =
                    TimeFormatter.formatDayLabel(fromCalendar.timeInMillis, this@HistoryScreen)
                endDateText.text =
                    TimeFormatter.formatDayLabel(toCalendar.timeInMillis, this@HistoryScreen)


                // Each label is parsed back into millis to preselect the picker. The picker writes
                // into the same calendar object that the apply button reads later.
                startDateText.setOnClickListener {
                    val dateInMillis = parseDate(startDateText.text.toString())
                    showDatePicker(
                        startDateText, fromCalendar, minDate, maxDate, dateInMillis, true
                    )
                }

                endDateText.setOnClickListener {
                    val dateInMillis = parseDate(endDateText.text.toString())
                    showDatePicker(
                        endDateText, toCalendar, minDate, maxDate, dateInMillis, false
                    )
                }

                // Sends the calendars' current times as the report range, including any changes
                // made by the pickers opened from this dialog.
                applyButton.setOnClickListener {
                    viewModel.onEvent(
                        HistoryIntent.GenerateHistoryReport(
                            fromCalendar.timeInMillis, toCalendar.timeInMillis
                        )
                    )
                    dialog.dismiss()
                }

                cancelButton.setOnClickListener {
                    dialog.dismiss()
                }
            })
        }
    }

    /**
     * Shows a picker limited to the record date bounds and, on confirm, writes the chosen day into
     * the caller's calendar and relabels the given TextView.
     */
    private fun showDatePicker(
        view: TextView,
        calendar: Calendar,
        minDate: Long,
        maxDate: Long,
        dateInMillis: Long,
        isStartDate: Boolean
    ) {
        val materialDatePicker = MaterialDatePicker.Builder.datePicker()
            .setCalendarConstraints(
                CalendarConstraints.Builder().setValidator(createValidator(minDate, maxDate))
                    .build()
            )
            .setTheme(R.style.ThemeOverlay_App_MaterialCalendar)
            .setTitleText(getString(R.string.select_date))
            .setSelection(dateInMillis)
            .build()


        materialDatePicker.addOnPositiveButtonClickListener {
            val selectedDateMillis = TimeFormatter.fromPickerSelection(it)
            calendar.timeInMillis = selectedDateMillis
            // A start date is pinned to 00:00:00 and an end date to 23:59:59, so a range whose two
            // ends fall on the same day still covers that whole day.
            if (isStartDate) {
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 23)
                calendar.set(Calendar.MINUTE, 59)
                calendar.set(Calendar.SECOND, 59)
            }
            view.text = TimeFormatter.formatDayLabel(selectedDateMillis, this)
        }
        materialDatePicker.show(supportFragmentManager, "DATE_PICKER")
    }


    /**
     * Splits each bound into day number, short month name, year and weekday name in the default
     * locale. It hands them to the two setters that build the coloured range labels.
     */
    private fun updateDateRangeLabels(fromDate: Long, toDate: Long) {
        val fromCal = Calendar.getInstance().apply { timeInMillis = fromDate }
        val toCal = Calendar.getInstance().apply { timeInMillis = toDate }

        val monthFormat = SimpleDateFormat("MMM", Locale.getDefault())

        val fromDay = fromCal.get(Calendar.DAY_OF_MONTH).toString()
        val fromMonth = monthFormat.format(fromCal.timeInMillis)
        val fromYear = fromCal.get(Calendar.YEAR).toString()

        val toDay = toCal.get(Calendar.DAY_OF_MONTH).toString()
        val toMonth = monthFormat.format(toCal.timeInMillis)
        val toYear = toCal.get(Calendar.YEAR).toString()

        val dayFormat = SimpleDateFormat("EEEE", Locale.getDefault())
        val fromDayOfWeek = dayFormat.format(fromCal.timeInMillis)
        val toDayOfWeek = dayFormat.format(toCal.timeInMillis)

        setFromDateText(fromDay, fromMonth, fromYear, fromDayOfWeek)
        setToDateText(toDay, toMonth, toYear, toDayOfWeek)
    }

    /**
     * Both when expressions list every DisplayMode with no else branch, so adding a DisplayMode
     * entry stops this from compiling until it is handled here.
     */
    private fun updateDisplayMode(displayMode: DisplayMode) {

        binding.displayModeButton.text = getString(
            when (displayMode) {
                DisplayMode.ALL_HISTORY -> R.string.all_history
                DisplayMode.DATE_RANGE -> R.string.date_range
            }
        )

        binding.dateRangeBar.visibility = when (displayMode) {
            DisplayMode.ALL_HISTORY -> View.GONE
            DisplayMode.DATE_RANGE -> View.VISIBLE
        }
    }

    /**
     * Codes match the filter dialog mapping: 0 prescriptions, 1 symptoms, any other value all
     * history. updateFilterLabel and updateQueryHint use the same codes.
     */
    private fun updateFilterText(filterType: Int) {

        binding.filterButton.text = getString(
            when (filterType) {
                0 -> R.string.prescriptions
                1 -> R.string.symptoms
                else -> R.string.all_history_full
            }
        )
    }

    private fun updateFilterLabel(type: Int) {
        val text = when (type) {
            0 -> getString(R.string.prescription_for)
            1 -> getString(R.string.symptoms_for)
            else -> getString(R.string.your_history)
        }
        setFilterLabel(text)
    }

    private fun updateQueryHint(filterType: Int) {
        val hint = when (filterType) {
            0 -> getString(R.string.search_prescriptions_hint)
            1 -> getString(R.string.search_symptoms_hint)
            else -> getString(R.string.search_all_history_hint)
        }
        binding.searchView.queryHint = hint
    }

    /**
     * Showing the label also hides the content and the no-match panel, so the label alone explains
     * an empty date range.
     */
    private fun setFilterLabel(text: String) {
        binding.filterLabel.text = text
        binding.filterLabel.visibility = View.VISIBLE
        binding.historyContent.visibility = View.GONE
        binding.noMatchLayout.visibility = View.GONE
    }

    /**
     * Restores the bar and toggle from state, and puts the stored query back only when search is
     * visible and non-empty. In every other case the text is cleared. setQuery fires
     * onQueryTextChange, which sends the value back as SetSearchQuery.
     */
    private fun updateSearchState(isVisible: Boolean, query: String) {

        binding.searchToggle.isChecked = isVisible
        binding.searchBar.visibility = if (isVisible) View.VISIBLE else View.GONE

        if (isVisible && query.isNotEmpty()) {
            binding.searchView.setQuery(query, false)
        } else {
            binding.searchView.setQuery("", false)
        }
    }


    /**
     * Material picker days are UTC midnights, and DateValidatorPointForward accepts days at or
     * after its point. Moving the lower point back one day keeps the first record day selectable
     * when minDate falls later in that day. For example, if minDate is 15:00 on a day, that day's
     * midnight would fail from(minDate) but passes from(minDate minus 24 h).
     * CompositeDateValidator.allOf requires both bounds to pass.
     */
    private fun createValidator(minDate: Long, maxDate: Long): CalendarConstraints.DateValidator {
        val previousDay = Calendar.getInstance().apply { timeInMillis = minDate }
        previousDay.add(Calendar.DAY_OF_YEAR, -1)

        val minPrevious = DateValidatorPointForward.from(previousDay.timeInMillis)
        val maxValidator = DateValidatorPointBackward.before(maxDate)

        return CompositeDateValidator.allOf(
            listOf<CalendarConstraints.DateValidator>(minPrevious, maxValidator)
        )
    }

    /**
     * True greys out and disables the display-mode button, false restores its normal background
     * and enables it; only that button is affected despite the name.
     */
    private fun setFilterButtonEnabled(disableBtn: Boolean) {
        if (disableBtn) {
            binding.displayModeButton.setBackgroundResource(R.drawable.edit_form_bg)
            binding.displayModeButton.isClickable = false
            binding.displayModeButton.isEnabled = false
        } else {
            binding.displayModeButton.setBackgroundResource(R.drawable.login_btn_bg)
            binding.displayModeButton.isClickable = true
            binding.displayModeButton.isEnabled = true
        }
    }

    /**
     * Returns true for a click less than 1000 ms after the last accepted one, and only accepted
     * clicks move lastClickTime. For example, clicks at 5000, 5600 and 6100 ms give false, true,
     * false, because the second click does not reset the window.
     */
    private fun isDoubleClick(): Boolean {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return true
        }
        lastClickTime = SystemClock.elapsedRealtime()
        return false
    }

    private fun showFromDatePicker() {
        lifecycleScope.launch {
            // The state is captured once, when the picker opens. The check in the confirm listener
            // uses the end date as it was then, not any later value.
            val state: HistoryViewState = viewModel.state.value
            val minDate = repository.getEarliestDate()
            val maxDate = repository.getLatestDate()

            val builder = MaterialDatePicker.Builder.datePicker()
                .setCalendarConstraints(
                    CalendarConstraints.Builder().setValidator(createValidator(minDate, maxDate))
                        .build()
                )
                .setTheme(R.style.ThemeOverlay_App_MaterialCalendar)
                .setTitleText(getString(R.string.select_date))
                .setSelection(readFromDateMillis())

            val picker =
                builder.build().apply {
                    addOnPositiveButtonClickListener { selection ->
                        val selectedDate = Calendar.getInstance().apply {
                            // The chosen start is pinned to 00:00:01 of the picked day before
                            // being compared with the current end date.
                            timeInMillis = TimeFormatter.fromPickerSelection(selection)
                            set(Calendar.HOUR_OF_DAY, 0)
                            set(Calendar.MINUTE, 0)
                            set(Calendar.SECOND, 1)
                        }

                        // A start on or before the stored end date becomes the new range; a later
                        // start is rejected with a toast and the state is left unchanged.
                        if (selectedDate.timeInMillis <= state.toDate) {
                            viewModel.onEvent(
                                HistoryIntent.SetDateRange(
                                    selectedDate.timeInMillis, state.toDate
                                )
                            )
                        } else {
                            Toast.makeText(
                                applicationContext,
                                getString(R.string.invalid_end_date),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

            picker.show(supportFragmentManager, "DATE_PICKER")
        }
    }

    private fun showToDatePicker() {
        lifecycleScope.launch {
            val state: HistoryViewState = viewModel.state.value
            val minDate = repository.getEarliestDate()
            val maxDate = repository.getLatestDate()

            val picker = MaterialDatePicker.Builder.datePicker()
                .setCalendarConstraints(
                    CalendarConstraints.Builder().setValidator(createValidator(minDate, maxDate))
                        .build()
                )
                .setTheme(R.style.ThemeOverlay_App_MaterialCalendar)
                .setTitleText(getString(R.string.select_date))
                .setSelection(
                    readToDateMillis()
                )
                .build()

            picker.addOnPositiveButtonClickListener { selection ->
                val selectedDate = Calendar.getInstance().apply {
                    // The chosen end is pinned to 23:59:59 so that it covers the whole picked day.
                    timeInMillis = TimeFormatter.fromPickerSelection(selection)
                    set(Calendar.HOUR_OF_DAY, 23)
                    set(Calendar.MINUTE, 59)
                    set(Calendar.SECOND, 59)
                }

                // The new end is accepted only when it is not before the stored start date;
                // otherwise a toast is shown and the range is unchanged.
                if (selectedDate.timeInMillis >= state.fromDate) {
                    viewModel.onEvent(
                        HistoryIntent.SetDateRange(
                            state.fromDate, selectedDate.timeInMillis
                        )
                    )
                } else {
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.invalid_end_date),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            picker.show(supportFragmentManager, "DATE_PICKER")
        }
    }

    /**
     * Reads the from-label written by setFromDateText ("day month year") back as UTC midnight
     * millis, which is the selection format MaterialDatePicker expects, and uses it as the
     * picker's initial selection.
     */
    private fun readFromDateMillis(): Long {
        val dateString = binding.fromDateText.text.toString().trim()
        val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        return sdf.parse(dateString)?.time ?: viewModel.state.value.fromDate
    }

    private fun readToDateMillis(): Long {
        val dateString = binding.toDateText.text.toString().trim()
        val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        return sdf.parse(dateString)?.time ?: viewModel.state.value.toDate
    }

    /**
     * Parses a dialog label with the pattern "EEE, dd MMM yyyy" in UTC, giving that day's UTC
     * midnight. A null parse result becomes 0.
     */
    private fun parseDate(dateString: String): Long {
        val sdf = SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        val date = sdf.parse(dateString)
        return date?.time ?: 0L
    }

    /**
     * Only the day number is coloured: the span runs from 0 to day.length, so a one-digit day
     * colours one character and a two-digit day colours two.
     */
    private fun setFromDateText(day: String, month: String, year: String, dayOfWeek: String) {
        val fullText = "$day $month $year"
        val spannable = SpannableString(fullText)
        val color = ContextCompat.getColor(this, R.color.blue_dark)
        spannable.setSpan(ForegroundColorSpan(color), 0, day.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.fromDateText.text = spannable
        binding.fromDayOfWeek.text = dayOfWeek
    }

    private fun setToDateText(day: String, month: String, year: String, dayOfWeek: String) {
        val fullText = "$day $month $year"
        val spannable = SpannableString(fullText)
        val color = ContextCompat.getColor(this, R.color.blue_dark)
        spannable.setSpan(ForegroundColorSpan(color), 0, day.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.toDateText.text = spannable
        binding.toDayOfWeek.text = dayOfWeek
    }

    /**
     * Stores the newest date in AppSettings.lastTime, or -1 when the list is empty. The whole
     * strip is rebuilt from a copy of the list on every call.
     */
    private fun setupDateList(dateList: List<Long>) {
        val lastDate = if (dateList.isNotEmpty()) {
            dateList.last()
        } else {
            -1L
        }
        AppSettings.lastTime = lastDate

        binding.dateRecycler.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        val adapterDateList = ArrayList(dateList)
        dateAdapter = HistoryDateAdapter(this, adapterDateList, this)
        binding.dateRecycler.adapter = dateAdapter

        val state: HistoryViewState = viewModel.state.value
        val selectedIndex: Int = state.selectedDatePosition
        // Uses the state's selected index when it is in range, otherwise the last date. The result
        // is also stored in AppSettings.selectedIndex, which the page callback below treats as the
        // previously selected item.
        if (selectedIndex >= 0 && selectedIndex < adapterDateList.size) {
            binding.dateRecycler.scrollToPosition(selectedIndex)
            AppSettings.selectedIndex = selectedIndex
        } else if (adapterDateList.isNotEmpty()) {
            val lastIndex = adapterDateList.size - 1
            binding.dateRecycler.scrollToPosition(lastIndex)
            AppSettings.selectedIndex = lastIndex
        }

        // Each render registers a new callback. Unregistering the previous one stops callbacks
        // from piling up and firing several times for each page change.
        pageCallback?.let { binding.groupPager.unregisterOnPageChangeCallback(it) }
        val callback = object :
            androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            // When a page is selected, the date strip redraws both the previously stored index and
            // the new one, scrolls to the new date, and records it as the selection.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Previous item ko reset karo
                dateAdapter!!.notifyItemChanged(AppSettings.selectedIndex)
                AppSettings.selectedIndex = position
                binding.dateRecycler.scrollToPosition(position)
                dateAdapter!!.notifyItemChanged(position)
            }
        }
        pageCallback = callback
        binding.groupPager.registerOnPageChangeCallback(callback)
    }

    /**
     * The pager's date list is taken from the view model's current state, not from the caller,
     * while the groups come from the given map. A position outside that list falls back to the
     * last page, and an empty list leaves the pager where it is.
     */
    private fun setupGroupList(position: Int, collection: Map<String, List<History>>) {
        val state: HistoryViewState = viewModel.state.value
        val adapterDateList = ArrayList(state.dateHistoryList)
        groupAdapter = HistoryPageAdapter(this, collection, adapterDateList, this)
        binding.groupPager.adapter = groupAdapter

        if (position >= 0 && position < adapterDateList.size) {
            binding.groupPager.setCurrentItem(position, false)
        } else if (adapterDateList.isNotEmpty()) {
            binding.groupPager.setCurrentItem(adapterDateList.size - 1, false)
        }
    }

    /**
     * Jumps the pager without animation. The resulting page selection runs the callback registered
     * in setupDateList, which moves the highlight in the date strip.
     */
    override fun scrollToDate(position: Int) {
        binding.groupPager.setCurrentItem(position, false)
    }

    /**
     * Opens a ready PDF with only its path and title, without the date-range extras used for
     * report effects.
     */
    override fun onPdfReady(pdfPath: String, title: String) {
        startActivity(Intent(this, PDFViewer::class.java).apply {
            putExtra("extraPath", pdfPath)
            putExtra("title", title)
        })
    }

    /**
     * Dismissal of the dialog behind this listener is turned into an ExportHistory request to the
     * view model.
     */
    override fun onDismissed() {
        viewModel.onEvent(HistoryIntent.ExportHistory)
    }

    companion object

}
