/*
 * Runs the add-and-edit form for one medication reminder: it collects name, dosage, unit, type
 * image, frequency, dose timings, start date, duration and doctor, then writes a Medication row
 * through Room and schedules alarms for it. onCreate reads the medicine id from the intent and
 * calls initViews to wire every listener and set defaults. When the id is above zero it loads the
 * record and calls populateFromRecord to restore the form. Dialogs and pickers write into shared
 * fields such as repeatMode, scheduleType, frequencyDetail, timingsMillis and the end values, and
 * the save path reads them back. Saving runs onSaveClick, then updateMedicine for an existing row
 * or saveMedicine for a new one, each ending in AlarmScheduler calls and finishOrReturnToList.
 */
package selnerex.com.selnerex.activities

import app.adapter.TimingListAdapter
import app.alarm.AlarmScheduler
import app.alarm.AppSettings
import app.alarm.BaseLocalizedActivity
import app.alarm.DialogHelper
import app.alarm.MedicationHelper
import app.alarm.PermissionDialogs
import app.alarm.ReminderUtils
import app.alarm.TextWatchers
import app.alarm.TimeFormatter
import app.binding.FilterFormBinding
import app.common.AndroidUtils
import app.common.DeviceUtils
import app.common.CoroutineDispatchers
import app.common.EncryptedPrefs
import app.common.PermissionHelper
import app.history2.SpeechTarget
import app.listener.TimingClickListener
import app.medical.Medication
import app.dialog.ActivityTracker
import app.common.ConfirmDialog
import android.app.AlarmManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.util.Base64
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.MaterialTimePicker
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.receivers.MyMedicineBroadcastReceiver
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import selnerex.com.selnerex.utils.DrugSearchHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Implements TimingClickListener so taps on rows of the extra-timings grid arrive in
 * onTimingClick. PermissionHelper results for notification and camera permissions arrive through
 * the PermissionEventListener overrides near the end of the class.
 */
class MedicationDetailScreen : BaseLocalizedActivity(), TimingClickListener,
    PermissionHelper.PermissionEventListener {

    /**
     * Inflated in onCreate before initViews runs, so touching any view before then throws an
     * uninitialized-property error.
     */
    lateinit var binding: FilterFormBinding

    /**
     * Reset to 08:00 each time a time picker opens and used as the fallback preset when no time
     * has been picked yet; initDefaults also shows its date as the initial start date.
     */
    private lateinit var calendar: Calendar // for medicine records TIME PICKER
    /**
     * Created in initDefaults at 08:00:00 today. Both timing pickers overwrite its hour and
     * minute, and its clock time becomes the first bound of the stored reminder window.
     */
    private var timeCalendar: Calendar? = null
    /**
     * Set in initDefaults to timeCalendar plus twelve hours, for example 08:00 becomes 20:00. Its
     * clock time is the second bound of the reminder window, and nothing else in this class moves
     * it.
     */
    private var secondTimeCalendar: Calendar? = null
    /**
     * Start day of the course, set from the start-date picker or from a stored record. Every
     * duration-based end value is computed by adding to its time.
     */
    private var startCalendar: Calendar? = null
    /**
     * End day chosen under "until a date". It presets the end-date picker and is set to 23:00 of
     * the picked day.
     */
    private var dateCalendar: Calendar? = null

    /**
     * Copied from startDateMillis during save and passed to AlarmScheduler as the start of
     * scheduling.
     */
    private var alarmStartMillis: Long = 0
    /**
     * End bound handed to the schedulers and stored as medicineEndDate. The large literal is the
     * default, and the chronic choice sets it again.
     */
    var endMillis: Long = 999999999999999999
    private var alarmDailyFlag: Int = 0
    /**
     * Stays null until a doctor is chosen from the list, returned by the doctors screen, or loaded
     * from the record. It is stored as the record's doctorId.
     */
    var doctorId: Int? = null
    /**
     * Read from the intent extra with a default of 0. Any value above 0 puts the screen in edit
     * mode; otherwise save inserts a new row.
     */
    var medicineId: Int = 0
    private var requestCode: Int = 0
    /**
     * Holds weekday numbers from 1 for Sunday to 7 for Saturday, matching the checkbox mapping in
     * setupClickListeners. It is stored as the JSON array "week_data".
     */
    val weekDaysList = ArrayList<Int>()
    /**
     * Holds the extra timings after the first one. The adapter holds this same list object, so
     * every change must be followed by a notify call. A value of 0L marks a row that was added but
     * not picked yet. Both save paths insert the first timing at index 0 before scheduling.
     */
    val timingsMillis = ArrayList<Long>()
    /**
     * First dose time in epoch millis; 0 means it has not been picked. showTimePickerForTiming
     * presets 08:00 in that case.
     */
    var firstTimingMillis: Long = 0L
    private var notes: String = ""
    /**
     * Interval in days for repeatMode 3, from 1 to 30 via the interval picker. It is stored as
     * everyXDays, and the duration dialog requires at least this many days.
     */
    var quantity: Int = 1
    /**
     * Length of a number-of-days course. Confirming an until-date resets it to 0.
     */
    private var numberOfDays: Int = 0
    /**
     * Assigned the same value as endMillis whenever an end is computed.
     */
    private var limitMillis: Long = 999999999999999999
    /**
     * Holds the end instant computed for the chosen duration. onStartDatePicked compares the new
     * start against it, and the chronic choice sets it to the large literal.
     */
    private var dateRangeStart: Long = 0
    var startDateMillis: Long = 0
    private var quantityUnits: Int = 0
    /**
     * Two comma-separated parts: the first is the interval in days, or the week JSON once saved in
     * week mode; the second is the number of days. For example, an interval of 3 with a 10-day
     * course gives "3,10". Both dialogs split on the comma and rewrite only their own part.
     */
    var frequencyDetail: String = "0,0"
    lateinit var searchByMedicine: AutoCompleteTextView
    private lateinit var drugSearchHelper: DrugSearchHelper
    /**
     * Read from the intent. When true, finishOrReturnToList only finishes instead of starting the
     * medication list.
     */
    private var isEditingFromDoctor: Boolean = false

    /**
     * Loaded from the DAO in onCreate for medicineId. The restore helpers dereference it with !!,
     * so they run only after that load, in edit mode.
     */
    private var medicationRecord: Medication? = null
    /**
     * Built by saveMedicine just before insertion. Callers outside can read it but only this class
     * assigns it.
     */
    var newMedication: Medication? = null
        private set
    /**
     * Base64 image text from a stored record. When hasImage is true it is written back as
     * medicineShape.
     */
    private var cachedImage: String? = null
    private var statusCode: String? = null
    private var quantityLabel: String? = null
    var medicineImage: String? = null

    /**
     * 1 is chronic, 2 is until a date and 3 is a number of days, as set by the duration choices
     * and their dialogs.
     */
    var scheduleType: Int = 1
    /**
     * Index into AppSettings.createOptionItems. The next and previous buttons cycle it through 0
     * to 12.
     */
    private var medicineTypeIndex: Int = 0
    /**
     * -1 after initDefaults. It takes medicineTypeIndex when a custom image is kept and is stored
     * as medicineColor, which resolveUnit reads back as the type index.
     */
    var imageTypeIndex: Int = 0
    private var reminderState: Int = 0
    /**
     * 2 is meal, 3 is every X days and 4 is specific weekdays. It selects the AlarmScheduler call
     * on save.
     */
    var repeatMode: Int = 2

    /**
     * Set by markDirty and cleared after the record loads. onBackRequested reads it to decide
     * between the discard dialog and finishing.
     */
    private var hasUnsavedChanges: Boolean = false
    /**
     * True while a decoded custom bitmap is shown. Changing the medicine type clears it, so the
     * type's built-in drawable returns.
     */
    private var hasImage: Boolean = false
    /**
     * Row id returned by insertMedication. scheduleAlarms passes it as the alarm id, so it must be
     * set before scheduling.
     */
    private var savedRecordId: Int = 0
    private lateinit var reminderIntent: Intent
    lateinit var medicalRoomDB: SelneRexRoomDB
    private lateinit var appContainer: EncryptedPrefs
    private lateinit var multipleTimingsAdapter: TimingListAdapter

    /**
     * Chooses which field receives recognized speech. It is assigned right before the recognizer
     * launches, and onSpeechResult reads it.
     */
    private var speechTarget: SpeechTarget = SpeechTarget.MEDICINE_NAME

    /**
     * Both launchers are registered in property initializers, so registration happens during
     * construction, before the activity starts, as the Activity Result API requires.
     */
    private val contactsPickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onDoctorPicked(result)
        }

    private var speechContract =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onSpeechResult(result)
        }

    /**
     * Two-column grid for the extra timing rows, attached in setupTimingsAdapter.
     */
    private val layoutManager = GridLayoutManager(
        this, 2
    )

    /**
     * Hides the keyboard and drops focus from the name and dosage fields. Each picker and bottom
     * sheet calls it first.
     */
    fun clearFocusAndHideDialogs() {
        AndroidUtils.hideKeyboard(this)
        searchByMedicine.clearFocus()
        binding.etDosage.clearFocus()
    }

    /**
     * Every edit path calls this, which keeps Save enabled and makes back navigation ask before
     * discarding.
     */
    fun markDirty() {
        binding.btnSave.isEnabled = true
        hasUnsavedChanges = true
    }

    /**
     * Positive-button handler of the first-timing picker. It writes the picked hour and minute
     * into timeCalendar and keeps its date. The picked time is kept only when there are no extra
     * timings or ReminderUtils.isTimingAvailable accepts it; otherwise the shown time stays as it
     * was.
     */
    private fun onTimingPicked(picker: MaterialTimePicker) {
        markDirty()
        binding.tvTimingError.isGone = true
        binding.tvFirstTiming.setBackgroundResource(R.drawable.text_box_border_weeks)

        val selectionHour = picker.hour
        val selectionMinute = picker.minute

        // timeCalendar also supplies the first bound of the reminder window, so picking the first
        // timing moves that bound as well.
        timeCalendar!![Calendar.HOUR_OF_DAY] = selectionHour
        timeCalendar!![Calendar.MINUTE] = selectionMinute
        timeCalendar!![Calendar.SECOND] = 0

        val buildDate =
            TimeUnit.MILLISECONDS.toHours(timeCalendar!!.timeInMillis) + TimeUnit.MILLISECONDS.toMinutes(
                timeCalendar!!.timeInMillis
            )

        if (ReminderUtils.isTimingAvailable(timingsMillis, buildDate) || timingsMillis.isEmpty()) {
            firstTimingMillis = timeCalendar!!.timeInMillis
            binding.tvFirstTiming.text = TimeFormatter.formatTime(firstTimingMillis, this)
        }
    }

    /**
     * Positive-button handler for an extra row at position. The picked time is checked against the
     * first timing together with every extra row, and it replaces the row only when
     * ReminderUtils.isTimingAvailable accepts it.
     */
    private fun onTimingEdited(picker: MaterialTimePicker, position: Int) {
        markDirty()

        val hour = picker.hour
        val minute = picker.minute

        timeCalendar!![Calendar.HOUR_OF_DAY] = hour
        timeCalendar!![Calendar.MINUTE] = minute
        timeCalendar!![Calendar.SECOND] = 0

        val buildDate =
            (TimeUnit.MILLISECONDS.toHours(timeCalendar!!.timeInMillis) + TimeUnit.MILLISECONDS.toMinutes(
                timeCalendar!!.timeInMillis
            ))

        // The first timing is placed ahead of the extra rows so the check sees all current times
        // at once.
        val calculateAdditionalInjection = ArrayList<Long>()
        calculateAdditionalInjection.add(firstTimingMillis)
        calculateAdditionalInjection.addAll(timingsMillis)

        // When the check fails, nothing changes and the row keeps its previous value, including a
        // 0L placeholder that validateInputs will still block.
        if (ReminderUtils.isTimingAvailable(calculateAdditionalInjection, buildDate)) {
            timingsMillis[position] = timeCalendar!!.timeInMillis
            multipleTimingsAdapter.notifyItemChanged(position)
            binding.tvTimingError.isGone = true
        }
    }

    /**
     * index, forInt and week are the list positions of the three options; both callers pass 0, 1
     * and 2 in the order of showFrequencyDialog's list. Meal and weekdays set repeatMode at once.
     * Interval leaves repeatMode and markDirty to the dialog's OK button, so cancelling keeps the
     * previous mode.
     */
    private fun onFrequencyChosen(index: Int, forInt: Int, week: Int, which: Int) {
        if (which == index) {
            /** FOR MEAL */
            binding.tvFrequency.text = getString(R.string.meal)
            repeatMode = 2
            binding.layoutWeekDays.isGone = true
            binding.tvFrequencyError.isGone = true
            binding.layoutFrequency.setBackgroundResource(R.drawable.text_box_border_weeks)
            markDirty()
        } else if (which == forInt) {
            /** FOR INTERVAL */
            binding.layoutWeekDays.isGone = true
            showIntervalDialog()
            binding.tvFrequencyError.isGone = true
            binding.layoutFrequency.setBackgroundResource(R.drawable.text_box_border_weeks)
        } else if (which == week) {
            /** SHOW WEEK CALENDAR */
            binding.layoutWeekDays.isVisible = true
            repeatMode = 4
            binding.tvFrequency.text = getString(R.string.specific_day_of_the_week)
            binding.tvFrequencyError.isGone = true
            binding.layoutFrequency.setBackgroundResource(R.drawable.text_box_border_weeks)
            markDirty()
        }
    }

    /**
     * Same positional pattern for duration. Chronic sets scheduleType 1 and both end values to the
     * large literal, and disables the start date. Until-a-date and number-of-days set scheduleType
     * only when their picker or dialog is confirmed.
     */
    private fun onFrequencyChosenDays(index: Int, forInt: Int, week: Int, which: Int) {
        if (which == index) {
            /** CHRONIC */
            scheduleType = 1
            binding.tvDuration.text = getString(R.string.chronic)
            dateRangeStart = 999999999999999999
            endMillis = 999999999999999999
            binding.tvStartDate.isEnabled = false
            binding.layoutStartDate.setBackgroundResource(R.drawable.disabled_box_border)
            binding.tvDurationError.isGone = true
            binding.layoutDuration.setBackgroundResource(R.drawable.text_box_border_weeks)
            markDirty()
        } else if (which == forInt) {
            /** UNTIL A DATE */
            showEndDatePicker()
            binding.tvDurationError.isGone = true
            binding.layoutDuration.setBackgroundResource(R.drawable.text_box_border_weeks)
        } else if (which == week) {
            /** NUMBER OF DAYS */
            showDurationDialog()
            binding.tvDurationError.isGone = true
            binding.layoutDuration.setBackgroundResource(R.drawable.text_box_border_weeks)
        }
    }

    /**
     * Called once from initViews after searchByMedicine exists, because the listeners reach it
     * through clearFocusAndHideDialogs.
     */
    private fun setupClickListeners() {
        binding.toolbar.setNavigationOnClickListener { onBackRequested() }

        binding.tvFirstTiming.setOnClickListener {
            showTimePickerForTiming()
        }

        binding.btnRemoveTiming.setOnClickListener { removeLastTiming() }
        binding.btnAddTiming.setOnClickListener { addTiming() }
        binding.tvDoctor.setOnClickListener { showDoctorListDialog() }

        setupInstructionIcon()

        // Day numbers from 1 for Sunday to 7 for Saturday. checkWeekDaysFromArray uses the same
        // mapping, so saved week_data ticks the same boxes when reloaded.
        val checkedTexts = listOf(
            1 to binding.ctvSunday,
            2 to binding.ctvMonday,
            3 to binding.ctvTuesday,
            4 to binding.ctvWednesday,
            5 to binding.ctvThursday,
            6 to binding.ctvFriday,
            7 to binding.ctvSaturday,
        )

        for ((weekDay, ctv) in checkedTexts) {
            ctv.setOnClickListener {
                toggleWeekDay(ctv, weekDay)
            }
        }

        binding.tvFrequency.setOnClickListener { showFrequencyDialog() }
        // A custom image is dropped first because updateMedicineTypeViews replaces the picture
        // only when hasImage is false.
        binding.btnNextType.setOnClickListener {
            if (hasImage) {
                clearImage()
            }
            showNextMedicineType()
            onMedicineTypeChanged()
        }
        binding.btnPreviousType.setOnClickListener {
            if (hasImage) {
                clearImage()
            }
            showPreviousMedicineType()
            onMedicineTypeChanged()
        }
        binding.tvDuration.setOnClickListener { showDaysDialog() }
        binding.tvStartDate.setOnClickListener { showStartDatePicker() }
        binding.tvUnit.setOnClickListener { showUnitPicker() }

        // The instruction field's end icon starts speech input aimed at the instruction text.
        binding.tilInstruction.setEndIconOnClickListener {
            showSpeechToTextInput(SpeechTarget.INSTRUCTION)
        }

        binding.btnSave.setOnClickListener { onSaveClick() }
        binding.btnDelete.setOnClickListener { showConfirmDeleteDialog() }
    }

    /**
     * Toggles on the box's checked state. Unticking removes the day by value, not by index, and
     * restores the accent text colour. Ticking appends the day and turns the text white. A null
     * view is treated as unchecked.
     */
    private fun toggleWeekDay(ctvForWeeks: CheckedTextView?, weekDay: Int) {
        binding.tvWeekDaysError.isGone = true
        if (ctvForWeeks != null && ctvForWeeks.isChecked) {
            weekDaysList.remove(weekDay)
            ctvForWeeks.setTextColor(ContextCompat.getColor(this, R.color.accent))
            ctvForWeeks.isChecked = false
        } else {
            weekDaysList.add(weekDay)
            ctvForWeeks?.setTextColor(Color.WHITE)
            ctvForWeeks?.isChecked = true
        }
        markDirty()
    }

    /**
     * Hooks DrugSearchHelper's callbacks. Search start swaps the clear button for a progress bar,
     * removes the mic end icon, clears the name error and marks the form dirty; search end brings
     * the clear button back.
     */
    private fun setupDrugSearch() {
        drugSearchHelper.onSearchStarted = {
            binding.ivClearSearch.isGone = true
            binding.progressSearch.isVisible = true
            binding.tilMedicineName.endIconMode = TextInputLayout.END_ICON_NONE
            binding.tvMedicineNameError.isGone = true
            binding.tilMedicineName.setBackgroundResource(R.drawable.text_box_border_weeks)

            Log.d(
                "MedicationDetailScreen", "init: search started"
            )
            markDirty()
        }

        drugSearchHelper.onSearchFinished = {
            binding.progressSearch.isGone = true
            binding.ivClearSearch.isVisible = true
        }

        // The mic icon is restored here because the search-start callback switched the end icon
        // off.
        binding.ivClearSearch.setOnClickListener {
            binding.progressSearch.isGone = true
            binding.ivClearSearch.isGone = true
            setupInstructionIcon()
            /** make the search input empty */
            searchByMedicine.setText("")
        }
    }

    /**
     * The cast only changes the static type, so the adapter and this class share one list;
     * inserting or removing here must be followed by the matching notify call.
     */
    private fun setupTimingsAdapter() {
        @Suppress("UNCHECKED_CAST")
        multipleTimingsAdapter = TimingListAdapter(this, timingsMillis as ArrayList<Long?>, this)
        binding.rvTimings.adapter = multipleTimingsAdapter
        binding.rvTimings.layoutManager = layoutManager
    }

    /**
     * Puts the mic end icon on the medicine-name field and routes it to speech input. The
     * drug-search start removes it and the clear button calls this again.
     */
    private fun setupInstructionIcon() {
        binding.tilMedicineName.apply {
            endIconMode = TextInputLayout.END_ICON_CUSTOM
            endIconDrawable = ContextCompat.getDrawable(this@MedicationDetailScreen, R.drawable.mic)
            setEndIconOnClickListener {
                showSpeechToTextInput(SpeechTarget.MEDICINE_NAME)
            }
        }
    }

    /**
     * One is added for the first timing, which is not in the list; two extra rows show "3".
     */
    private fun updateTimingsCount() {
        binding.tvTimingsCount.text = (timingsMillis.size + 1).toString()
    }

    /**
     * The callback passes the tapped position, and the 0, 1, 2 arguments must stay in this list's
     * order.
     */
    private fun showFrequencyDialog() {
        clearFocusAndHideDialogs()

        val medicationRepeat =
            listOf(
                getString(R.string.meal),
                getString(R.string.interval),
                getString(R.string.specific_day_of_the_week)
            )

        val title = getString(R.string.frequency)

        DialogHelper.showBottomSheetList(
            this,
            items = medicationRepeat,
            dialogTitle = title
        ) { freshRecord ->
            onFrequencyChosen(0, 1, 2, which = freshRecord)
        }
    }

    /**
     * Same pattern for duration; positions 0, 1 and 2 mean chronic, until a date and number of
     * days.
     */
    private fun showDaysDialog() {
        clearFocusAndHideDialogs()

        val medicationRepeat =
            listOf(
                getString(R.string.chronic),
                getString(R.string.until_date),
                getString(R.string.number_of_days)
            )

        val title = getString(R.string.duration)

        DialogHelper.showBottomSheetList(
            this,
            items = medicationRepeat,
            dialogTitle = title
        ) { freshRecord ->
            onFrequencyChosenDays(0, 1, 2, which = freshRecord)
        }
    }

    /**
     * Number picker from 1 to 30 preset to quantity. OK copies the value into quantity, sets
     * repeatMode 3, shows the plural label and rewrites the first part of frequencyDetail. For
     * example, "1,10" with 3 picked becomes "3,10". Cancel changes nothing.
     */
    private fun showIntervalDialog() {
        clearFocusAndHideDialogs()
        DialogHelper.showCustomDialog(
            this,
            R.layout.interval_picker_dialog,
            { view, dialog ->
                val numberPicker = view.findViewById<NumberPicker>(R.id.number_picker)
                val okButton = view.findViewById<Button>(R.id.bt_interval_ok)
                val cancelButton = view.findViewById<Button>(R.id.bt_add_days_cancel)
                numberPicker.maxValue = 30
                numberPicker.minValue = 1
                numberPicker.wrapSelectorWheel = true
                numberPicker.value = quantity
                // Split before OK runs so the old days part survives; frequencyDetail must hold at
                // least two comma parts here.
                val forIntervalValue = frequencyDetail.split(",")
                okButton.setOnClickListener {
                    frequencyDetail = ""
                    quantityUnits = numberPicker.value
                    binding.tvFrequency.text =
                        resources.getQuantityString(R.plurals.every_x_days, quantityUnits, quantityUnits)
                    quantity = quantityUnits
                    repeatMode = 3
                    frequencyDetail = "$quantity,${forIntervalValue[1]}"
                    closeDialog(dialog)
                    markDirty()
                }
                cancelButton.setOnClickListener {
                    closeDialog(dialog)
                }
            }
        )
    }

    /**
     * Dialog for a day count, with plus and minus buttons and a text field that are kept in sync.
     * OK validates the count against the current repeatMode and, when it passes, sets scheduleType
     * 3 and derives the end from startCalendar.
     */
    private fun showDurationDialog() {
        DialogHelper.showCustomDialog(
            this,
            R.layout.add_days_dialog,
            { dialogView, dialogVersion ->
                val etNumberOfDays = dialogView.findViewById<EditText>(R.id.et_number_of_days_dialog)
                val tvDurationError =
                    dialogView.findViewById<TextView>(R.id.tv_duration_days_error_dialog)
                val okButton = dialogView.findViewById<MaterialButton>(R.id.bt_add_days_ok)
                val cancelButton = dialogView.findViewById<MaterialButton>(R.id.bt_add_days_cancel)
                val increaseNumberOfDays = dialogView.findViewById<ImageButton>(R.id.ib_plus_days)
                val decreaseNumberOfDays = dialogView.findViewById<ImageButton>(R.id.ib_minus_days)
                val forNoOfDaysValue = frequencyDetail.split(",")
                setupNumberOfDaysText(etNumberOfDays, forNoOfDaysValue)

                // Mirrors the field's number; the watcher updates it on every edit, and text that
                // is not an integer reads as 0.
                var currentDaysValue: Int = etNumberOfDays.text.toString().trim().toIntOrNull() ?: 0
                TextWatchers.addTextChangeCallback(etNumberOfDays, object : TextWatchers.TextChangeCallback() {
                    override fun onAfterTextChanged(editable: Editable?) {
                        tvDurationError.isGone = true
                        currentDaysValue = editable.toString().trim().toIntOrNull() ?: 0
                    }
                })

                decreaseNumberOfDays.setOnClickListener {
                    etNumberOfDays.clearFocus()
                    // The minus button stops at 0 and the plus button stops at 999, and each
                    // writes the new value back into the field.
                    if (currentDaysValue > 0) {
                        currentDaysValue--
                        etNumberOfDays.setText(currentDaysValue.toString())
                    }
                }

                increaseNumberOfDays.setOnClickListener {
                    etNumberOfDays.clearFocus()
                    currentDaysValue++
                    if (currentDaysValue >= 999) {
                        currentDaysValue = 999
                    }
                    etNumberOfDays.setText(currentDaysValue.toString())
                }

                okButton.setOnClickListener {
                    val daysStr = etNumberOfDays.text.toString().trim()
                    // Checks run in order: an empty, "." or zero count is required; weekday mode
                    // needs 7 to 365 days; interval mode needs at least quantity days. For
                    // example, every 3 days with 2 days shows the error formatted with 3. Any
                    // other input is accepted.
                    when {
                        daysStr.isEmpty() || daysStr == "." || daysStr.toInt() == 0 -> {
                            tvDurationError.isVisible = true
                            tvDurationError.text = getString(R.string.duration_is_required)
                        }

                        repeatMode == 4 && (daysStr.toInt() < 7 || daysStr.toInt() > 365) -> {
                            tvDurationError.isVisible = true
                            tvDurationError.text = getString(R.string.duration_days_error)
                        }

                        repeatMode == 3 && daysStr.toInt() < quantity -> {
                            tvDurationError.isVisible = true
                            tvDurationError.text =
                                getString(R.string.duration_x).format(quantity)
                        }

                        else -> {
                            // The start date becomes editable because only chronic disables it.
                            binding.tvStartDate.isEnabled = true
                            binding.layoutStartDate.setBackgroundResource(R.drawable.text_box_border_weeks)
                            frequencyDetail = ""
                            numberOfDays = daysStr.toInt()
                            binding.tvDuration.text =
                                resources.getQuantityString(R.plurals.days, numberOfDays, numberOfDays)
                            scheduleType = 3
                            // Only the second part changes: "3,0" with 14 days becomes "3,14".
                            frequencyDetail = "${forNoOfDaysValue[0]},$numberOfDays"
                            // Days are turned into milliseconds from the start date: 10
                            // days adds 864,000,000 ms. End and limit take the same value.
                            dateRangeStart =
                                startCalendar!!.timeInMillis + numberOfDays * AlarmManager.INTERVAL_DAY
                            endMillis = dateRangeStart
                            limitMillis = dateRangeStart
                            closeDialog(dialogVersion)
                            markDirty()
                        }
                    }
                }
                cancelButton.setOnClickListener {
                    closeDialog(dialogVersion)
                }
            }
        )
    }

    /**
     * In edit mode, the stored intervalValues' last part prefills the field: "0" clears it, and a
     * whole number such as "10" or "10.0" shows as "10". A NumberFormatException falls back to the
     * raw last part. The closing branch then decides the final text from scheduleType and the
     * dialog's split parts.
     */
    private fun setupNumberOfDaysText(
        etNumberOfDays: EditText,
        forNoOfDaysValue: List<String>
    ) {
        if (medicineId > 0) {
            // medicationRecord is loaded in onCreate, so in edit mode this dialog relies on that
            // load having finished.
            val d2 = medicationRecord!!.intervalValues!!
            val odLastSelectedDays = d2.split(",")
            val getLastOdSelectionDays = odLastSelectedDays[odLastSelectedDays.size - 1]
            try {
                when {
                    getLastOdSelectionDays.toInt() == 0 -> {
                        etNumberOfDays.setText("")
                    }

                    getLastOdSelectionDays.toFloat() % 1 == 0f -> {
                        val integerValue = String.format(
                            Locale.getDefault(), "%.0f", getLastOdSelectionDays.toFloat()
                        )
                        etNumberOfDays.setText(integerValue)
                    }
                }
            } catch (ne: NumberFormatException) {
                val oddParts = getLastOdSelectionDays.split(",")
                etNumberOfDays.setText(oddParts[oddParts.size - 1])
                ne.printStackTrace()
            }
        }
        if (scheduleType != 3) {
            etNumberOfDays.setText("")
        } else etNumberOfDays.setText(forNoOfDaysValue[1])
    }

    /**
     * Hides the keyboard first so it does not stay up after the dialog closes.
     */
    private fun closeDialog(dialogVersion: AlertDialog) {
        AndroidUtils.hideKeyboard(this)
        dialogVersion.dismiss()
        dialogVersion.cancel()
    }

    /**
     * Date picker limited to today or later by DateValidatorPointForward.now(), preset to the
     * current start day, with dd/MM/yyyy as its text-input pattern.
     */
    private fun showStartDatePicker() {
        val calendarConstraints = CalendarConstraints.Builder()
            .setValidator(DateValidatorPointForward.now())

        val materialDatePicker = MaterialDatePicker.Builder.datePicker()
            .setTitleText(getString(R.string.date_range_hint))
            .setTheme(R.style.ThemeMaterial3)
            .setTextInputFormat(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()))
            .setSelection(TimeFormatter.toPickerSelection(startCalendar!!.timeInMillis))
            .setCalendarConstraints(calendarConstraints.build())
            .build()

        materialDatePicker.show(supportFragmentManager, "date_picker")

        materialDatePicker.addOnPositiveButtonClickListener { freshRecord ->
            onStartDatePicked(freshRecord)
        }
    }

    /**
     * Stores the picked start in startCalendar and startDateMillis. If the start lands after the
     * current end value, the end moves to start plus 1,728,000,000 ms. A number-of-days course
     * then recomputes its end from the new start; for example, 10 days gives start plus
     * 864,000,000 ms.
     */
    private fun onStartDatePicked(freshRecord: Long?) {
        val utcMillis = TimeFormatter.fromPickerSelection(freshRecord!!)
        startCalendar!!.timeInMillis = utcMillis
        binding.tvStartDate.text = TimeFormatter.formatDate(startCalendar!!.timeInMillis, this)
        startDateMillis = utcMillis
        // After chronic, dateRangeStart holds the large literal, so this branch does not fire for
        // chronic schedules.
        if (startCalendar!!.timeInMillis > dateRangeStart) {
            binding.tvDuration.text = getString(R.string.until_s) + " " +
                TimeFormatter.formatDate(startCalendar!!.timeInMillis + 1728000000L, this)
            dateRangeStart = startCalendar!!.timeInMillis + 1728000000L
            endMillis = dateRangeStart
            limitMillis = dateRangeStart
        }
        // Runs after the previous branch and overrides it, so a day-count course keeps its length
        // when the start moves.
        if (scheduleType == 3) {
            binding.tvDuration.text = getString(R.string.until_s) + " " +
                TimeFormatter.formatDate(startCalendar!!.timeInMillis + numberOfDays * AlarmManager.INTERVAL_DAY, this)
            dateRangeStart = startCalendar!!.timeInMillis + numberOfDays * AlarmManager.INTERVAL_DAY
            endMillis = dateRangeStart
            limitMillis = dateRangeStart
        }
    }

    /**
     * The earliest allowed end depends on repeatMode: interval adds the first part of
     * frequencyDetail in days, weekdays adds 604,800,000 ms (seven times INTERVAL_DAY), and other
     * modes allow the start day itself. For example, every 3 days allows start plus 259,200,000 ms
     * or later.
     */
    private fun showEndDatePicker() {
        val rangeCalendar = Calendar.getInstance()
        val maxCalendar = Calendar.getInstance()
        // In interval mode the first part is quantity, written by the interval dialog, so the
        // toInt below parses it.
        val forIntervalValue = frequencyDetail.split(",")
        val validFrom = when (repeatMode) {
            3 -> startCalendar!!.timeInMillis + forIntervalValue[0].toInt() * AlarmManager.INTERVAL_DAY
            4 -> startCalendar!!.timeInMillis + 604800000L
            else -> startCalendar!!.timeInMillis
        }
        val calendarConstraints = CalendarConstraints.Builder()
            .setValidator(DateValidatorPointForward.from(validFrom))

        val materialDatePicker = MaterialDatePicker.Builder.datePicker()
            .setTitleText(getString(R.string.date_range_hint))
            .setTheme(R.style.ThemeMaterial3)
            .setTextInputFormat(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()))
            .setSelection(TimeFormatter.toPickerSelection(dateCalendar!!.timeInMillis))
            .setCalendarConstraints(calendarConstraints.build())
            .build()

        materialDatePicker.show(supportFragmentManager, "date_picker")

        materialDatePicker.addOnPositiveButtonClickListener { freshRecord ->
            onEndDatePicked(rangeCalendar, maxCalendar, freshRecord)
        }
    }

    /**
     * Builds 23:00:00 of the picked day by copying year, month and day into a fresh calendar. That
     * instant becomes dateCalendar, dateRangeStart, endMillis and limitMillis; scheduleType
     * becomes 2 and numberOfDays is reset to 0.
     */
    private fun onEndDatePicked(rangeCalendar: Calendar, maxCalendar: Calendar, freshRecord: Long?) {
        val utcMillis = TimeFormatter.fromPickerSelection(freshRecord!!)
        // Enables the start date, which chronic had disabled.
        binding.tvStartDate.isEnabled = true
        binding.layoutStartDate.setBackgroundResource(R.drawable.text_box_border_weeks)
        rangeCalendar.timeInMillis = utcMillis
        maxCalendar[Calendar.YEAR] = rangeCalendar[Calendar.YEAR]
        maxCalendar[Calendar.MONTH] = rangeCalendar[Calendar.MONTH]
        maxCalendar[Calendar.DAY_OF_MONTH] = rangeCalendar[Calendar.DAY_OF_MONTH]
        maxCalendar[Calendar.HOUR_OF_DAY] = 23
        maxCalendar[Calendar.MINUTE] = 0
        maxCalendar[Calendar.SECOND] = 0
        dateCalendar!!.timeInMillis = maxCalendar.timeInMillis
        dateRangeStart = dateCalendar!!.timeInMillis
        endMillis = dateCalendar!!.timeInMillis
        binding.tvDuration.text =
            getString(R.string.until_s) + " " + TimeFormatter.formatDate(dateCalendar!!.timeInMillis, this)
        scheduleType = 2
        limitMillis = dateCalendar!!.timeInMillis
        numberOfDays = 0
        markDirty()
    }

    /**
     * Entry 0 is the current type's default unit; the other entries are fixed. Each tapped
     * position maps to a localized string resource, so the list shows short codes while the field
     * receives the resource text. The form is marked dirty as soon as the sheet opens.
     */
    private fun showUnitPicker() {
        clearFocusAndHideDialogs()
        markDirty()
        val selected = AppSettings.createOptionItems(this)[medicineTypeIndex].unit
        val drugServiceList = listOf(selected, "IU", "g", "mg", "mcg", "mEg")
        val title: String = getString(R.string.unit)

        DialogHelper.showBottomSheetList(
            this, items = drugServiceList, dialogTitle = title
        ) { freshRecord ->
            when (freshRecord) {
                0 -> {
                    binding.tvUnit.text = selected
                }

                1 -> {
                    binding.tvUnit.text = getString(R.string.international_units)
                }

                2 -> {
                    binding.tvUnit.text = getString(R.string.g)
                }

                3 -> {
                    binding.tvUnit.text = getString(R.string.mg)
                }

                4 -> {
                    binding.tvUnit.text = getString(R.string.mc_g)
                }

                5 -> {
                    binding.tvUnit.text = getString(R.string.m_eg)
                }
            }
        }
    }

    /**
     * Toolbar navigation and the system back callback both come here.
     */
    private fun onBackRequested() {
        if (hasUnsavedChanges) {
            showDiscardDialog()
        } else {
            finish()
        }
    }

    /**
     * Steps forward through the 13 types and wraps, so 12 becomes 0.
     */
    private fun showNextMedicineType() {
        medicineTypeIndex = (medicineTypeIndex + 1) % 13
        updateMedicineTypeViews()
        markDirty()
    }

    private fun showPreviousMedicineType() {
        // Adding 12 before taking the remainder steps back without going negative, so 0 becomes 12
        // and 5 becomes 4.
        medicineTypeIndex = (medicineTypeIndex + 12) % 13
        updateMedicineTypeViews()
        markDirty()
    }

    /**
     * Refreshes the type name, default unit and picture. A custom image stays in place when
     * hasImage is true.
     */
    private fun updateMedicineTypeViews() {
        binding.tvMedicineType.text = AppSettings.createOptionItems(this)[medicineTypeIndex].shapeName
        binding.tvUnit.text = AppSettings.createOptionItems(this)[medicineTypeIndex].unit
        if (!hasImage) {
            binding.ivMedicine.setImageResource(AppSettings.createOptionItems(this)[medicineTypeIndex].maxValue)
        }
    }

    /**
     * Clears the dosage because the allowed input changes with the type: some type indexes accept
     * decimals and others whole numbers only.
     */
    private fun onMedicineTypeChanged() {
        markDirty()
        binding.etDosage.text?.clear()
        Log.d("MedicationDetailScreen", "onChangeMedicineType: $medicineTypeIndex")
        when (medicineTypeIndex) {
            0, 1, 2, 3, 4, 7 -> {
                binding.etDosage.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }

            5, 6, 9, 11, 12, 13 -> {
                binding.etDosage.inputType = InputType.TYPE_CLASS_NUMBER
            }
        }
    }

    /**
     * hideKeyboardAndCheck shows the first missing field's error. Weekday mode also needs at least
     * one ticked day before saveOrUpdate runs.
     */
    private fun onSaveClick() {
        hideKeyboardAndCheck()
        if (repeatMode == 4) {
            when (weekDaysList.isEmpty()) {
                true -> {
                    binding.tvWeekDaysError.isVisible = true
                    Toast.makeText(this, getString(R.string.week_data_not_found), Toast.LENGTH_SHORT)
                        .show()
                }

                false -> {
                    saveOrUpdate()
                }
            }
        } else {
            saveOrUpdate()
        }
    }

    /**
     * Edit mode validates and updates the row; a new entry first passes the
     * notification-permission gate.
     */
    private fun saveOrUpdate() {
        if (medicineId > 0) {
            updateIfValid()
        } else {
            saveOrPromptPermission()
        }
    }

    private fun updateIfValid() {
        if (validateInputs()) {
            updateMedicine()
        }
    }

    /**
     * Checks fields in order: name, dosage (not empty, not "." and at least 0.5), frequency, first
     * timing and duration. Only the first failure shows its error, and failures on name or dosage
     * raise the keyboard on that field. Returns true only when every check passes.
     */
    private fun hideKeyboardAndCheck(): Boolean {
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        binding.etDosage.error = null
        val medicineName = searchByMedicine.text.toString().trim { it <= ' ' }
        if (medicineName == "") {
            binding.tvMedicineNameError.isVisible = true
            binding.tilMedicineName.setBackgroundResource(R.drawable.text_box_border_error)
            manager.showSoftInput(searchByMedicine, 0)
        } else if (binding.etDosage.text.toString() != "" && binding.etDosage.text.toString() != "." &&
            !(binding.etDosage.text.toString().toFloat() < 0.5)
        ) {
            if (binding.tvFrequency.text.toString() == "") {
                binding.tvFrequencyError.setText(R.string.frequency_is_required)
                binding.tvFrequencyError.isVisible = true
                binding.layoutFrequency.setBackgroundResource(R.drawable.text_box_border_error)
            } else if (binding.tvFirstTiming.text.toString() == "") {
                binding.tvTimingError.setText(R.string.timing_is_required)
                binding.tvTimingError.isVisible = true
                binding.tvFirstTiming.setBackgroundResource(R.drawable.text_box_border_error)
            } else {
                if (binding.tvDuration.text.toString() != "") {
                    return true
                }
                binding.tvDurationError.isVisible = true
                binding.layoutDuration.setBackgroundResource(R.drawable.text_box_border_error)
            }
        } else {
            binding.tvDosageError.isVisible = true
            binding.layoutDosage.setBackgroundResource(R.drawable.text_box_border_error)
            manager.showSoftInput(binding.etDosage, 0)
        }
        return false
    }

    /**
     * Runs on the main dispatcher so the audio-permission check and the launch share one
     * coroutine. Builds a free-form recognizer intent in the device language, with a prompt chosen
     * by target. Without a recognizer the launch throws ActivityNotFoundException, which shows a
     * toast.
     */
    private fun showSpeechToTextInput(text: SpeechTarget) {
        lifecycleScope.launch(CoroutineDispatchers.main()) {
            if (ReminderUtils.checkRecordAudioPermission(this@MedicationDetailScreen)) {
                // Show the Google Speech Input
                val googleSpeechInput =
                    Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                        putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                        )
                        putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
                        val promptRes = when (text) {
                            SpeechTarget.MEDICINE_NAME -> R.string.say_medicine_name
                            SpeechTarget.INSTRUCTION -> R.string.say_medication_instruction
                        }
                        putExtra(RecognizerIntent.EXTRA_PROMPT, getString(promptRes))
                    }

                // Must be set before launching because onSpeechResult reads it to pick the
                // destination field.
                speechTarget = text

                try {
                    speechContract.launch(googleSpeechInput)
                } catch (e: ActivityNotFoundException) {
                    Log.d("MedicationDetailScreen", "showSpeechToTextInput: e = ${e.localizedMessage}")
                    Toast.makeText(
                        this@MedicationDetailScreen,
                        getString(R.string.speech_not_supported),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                ReminderUtils.showToast(
                    this@MedicationDetailScreen,
                    getString(R.string.permission_not_granted_yet)
                )
            }
        }
    }

    /**
     * Order matters: the database and calendars exist before initDefaults reads startCalendar,
     * searchByMedicine exists before the helper and listeners use it, and the adapter exists
     * before a record's timings are inserted.
     */
    private fun initViews() {
        medicalRoomDB = SelneRexRoomDB.getInstance(this)
        binding.btnSave.isEnabled = true

        calendar = Calendar.getInstance()
        dateCalendar = Calendar.getInstance()
        startCalendar = Calendar.getInstance()

        searchByMedicine = binding.actvMedicineName
        drugSearchHelper = DrugSearchHelper(this, this, searchByMedicine)
        setupDrugSearch()

        setupClickListeners()

        setupTextWatchers()

        setupTimingsAdapter()

        binding.etInstruction.imeOptions = EditorInfo.IME_ACTION_DONE
        binding.etInstruction.setRawInputType(InputType.TYPE_CLASS_TEXT)

        initDefaults()
    }

    /**
     * Instruction changes mark the form dirty and keep the text to two lines. Dosage changes clear
     * its error and remove any character that breaks the number pattern.
     */
    private fun setupTextWatchers() {
        TextWatchers.addTextChangeCallback(binding.etInstruction, object : TextWatchers.TextChangeCallback() {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                markDirty()
                // keep the instruction at two lines at most
                if (binding.etInstruction.lineCount > 2) {
                    // On a third line the length cap becomes the current length minus one, and the
                    // character before the cursor is deleted. The filter stays on the field
                    // afterwards.
                    binding.etInstruction.filters =
                        arrayOf<InputFilter>(InputFilter.LengthFilter(binding.etInstruction.length() - 1))
                    if (binding.etInstruction.selectionEnd > 0) {
                        binding.etInstruction.text?.delete(
                            binding.etInstruction.selectionEnd - 1,
                            binding.etInstruction.selectionStart
                        )
                    }
                }
            }
        })

        TextWatchers.addTextChangeCallback(binding.etDosage, object : TextWatchers.TextChangeCallback() {
            override fun onAfterTextChanged(editable: Editable?) {
                val text = editable.toString()
                val length = text.length
                // Allows digits with at most one dot, so "1.2." drops its last character and
                // becomes "1.2". The deletion edits the text again, so the watcher re-runs on the
                // shortened value.
                if (length > 0 && !Pattern.matches("^[0-9]*\\.?[0-9]*$", text)) {
                    editable!!.delete(length - 1, length)
                }
            }

            // Any dosage edit clears the error styling and marks the form dirty.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                binding.tvDosageError.isGone = true
                binding.layoutDosage.setBackgroundResource(R.drawable.text_box_border_weeks)
                markDirty()
            }
        })
    }

    /**
     * Sets the default first time to 08:00 today and the second window time to 20:00. The start is
     * today, dateRangeStart is the large literal, and the start-date field stays disabled until a
     * non-chronic duration is confirmed.
     */
    private fun initDefaults() {
        hasImage = false
        imageTypeIndex = -1
        timeCalendar = Calendar.getInstance()
        timeCalendar!![Calendar.HOUR_OF_DAY] = 8
        timeCalendar!![Calendar.MINUTE] = 0
        timeCalendar!![Calendar.SECOND] = 0
        secondTimeCalendar = Calendar.getInstance()
        secondTimeCalendar!!.timeInMillis = timeCalendar!!.timeInMillis
        // Twelve hours after 08:00 gives 20:00, the window's second bound.
        secondTimeCalendar!!.add(Calendar.HOUR_OF_DAY, 12)
        startDateMillis = startCalendar!!.timeInMillis
        dateRangeStart = 999999999999999999

        binding.tvStartDate.isEnabled = false
        binding.layoutStartDate.setBackgroundResource(R.drawable.disabled_box_border)

        if (hasImage) {
            try {
                setImageFromBase64(cachedImage)
            } catch (iae: Exception) {
                iae.printStackTrace()
            }
            binding.tvMedicineType.text = AppSettings.createOptionItems(this)[0].shapeName
            binding.tvUnit.text = AppSettings.createOptionItems(this)[0].unit
        } else {
            // The form opens showing option 0's drawable, name and unit, with medicineTypeIndex
            // still 0.
            binding.ivMedicine.setImageResource(AppSettings.createOptionItems(this)[0].maxValue)
            binding.tvMedicineType.text = AppSettings.createOptionItems(this)[0].shapeName
            binding.tvUnit.text = AppSettings.createOptionItems(this)[0].unit
        }

        binding.tvTimingsCount.text = "1"
        binding.tvStartDate.text = TimeFormatter.formatDate(calendar.timeInMillis, this)
        // Replaced by startDateMillis on either save path.
        alarmStartMillis = timeCalendar!!.timeInMillis
    }

    /**
     * Repeats the field checks without styling them; toFloatOrNull makes text like "abc" invalid
     * rather than throwing. "0.4" fails and "0.5" passes. Only the last extra row is checked for
     * the 0L placeholder, which blocks the save and highlights that row.
     */
    private fun validateInputs(): Boolean {
        val userInput: String = searchByMedicine.text.toString().trim()
        val dose: String = binding.etDosage.text.toString()
        val type: String = binding.tvFrequency.text.toString()
        val firstTiming: String = binding.tvFirstTiming.text.toString()
        val duration: String = binding.tvDuration.text.toString()
        val doseValue = dose.toFloatOrNull()
        val isDoseInvalid = dose.isBlank() || dose == "." || doseValue == null || doseValue < 0.5

        val lastTimingWasZero = timingsMillis.isNotEmpty() && timingsMillis.last() == 0L

        if (lastTimingWasZero) {
            binding.tvTimingError.setText(R.string.timing_is_required)
            binding.tvTimingError.isVisible = true
            multipleTimingsAdapter.setSelectionEnabled(true)
            multipleTimingsAdapter.notifyItemChanged(timingsMillis.size - 1)
        }

        return !userInput.isBlank() && !isDoseInvalid && !type.isBlank() && !firstTiming.isBlank() &&
            !duration.isBlank() && !lastTimingWasZero
    }

    /**
     * A custom image stores its base64 text and uses the type index as imageTypeIndex. Otherwise
     * the type's numeric minValue is stored as text, which resolveUnit later recognizes through
     * AppSettings.isInteger.
     */
    private fun resolveMedicineImage() {
        if (hasImage) {
            medicineImage = cachedImage
            imageTypeIndex = medicineTypeIndex
        } else {
            medicineImage = AppSettings.createOptionItems(this)[medicineTypeIndex].minValue.toString()
        }
    }

    /**
     * Prepends the first timing and builds the reminder window from today or the start day. It
     * prepares the image, timing JSON and frequencyDetail, then writes the row on IO. If
     * canSchedule allows, it removes old queue entries and alarms, schedules new ones for
     * repeatMode, and leaves through finishOrReturnToList.
     */
    private fun updateMedicine() {
        // From here index 0 holds the first timing, and cancelAlarms receives the full list
        // including it.
        timingsMillis.add(0, firstTimingMillis)
        val reminderStart: Long
        val reminderEnd: Long
        alarmStartMillis = startDateMillis
        // A start date already in the past builds the window on today's date, so the stored start
        // and end times fall on today.
        if (alarmStartMillis < System.currentTimeMillis()) {
            val reminderWindow = buildReminderWindow(System.currentTimeMillis())
            reminderStart = reminderWindow[0]
            reminderEnd = reminderWindow[1]
        } else {
            val reminderWindow = buildReminderWindow(startDateMillis)
            reminderStart = reminderWindow[0]
            reminderEnd = reminderWindow[1]
        }
        resolveMedicineImage()

        val noteStatus = ReminderUtils.formatInstruction(binding.etInstruction.text.toString())
        reminderState = 5
        // First holds every timing moved to today's date; second is the JSON text stored as
        // timingsArray.
        val buildDate: Pair<ArrayList<Long>, String> = buildTimingsJson()

        val timingsList = buildDate.first
        val jsonTimings = buildDate.second
        val freshRecord = JSONObject()
        try {
            freshRecord.put("week_data", JSONArray(weekDaysList))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val strRepresentation = freshRecord.toString()
        // Weekday mode replaces the first part with the week JSON and keeps the last part, for
        // example {"week_data":[2,4]},14.
        if (repeatMode == 4) {
            val lastFiveDaysAlarms = frequencyDetail.split(",")
            frequencyDetail =
                strRepresentation + "," + lastFiveDaysAlarms[lastFiveDaysAlarms.size - 1]
        }

        // Chronic replaces all of frequencyDetail with the week JSON and ",0". An until-date
        // schedule calls sortTimings, which moves endMillis to the latest timing on the end day.
        when (scheduleType) {
            1 -> {
                frequencyDetail = "$strRepresentation,0"
            }

            2 -> {
                sortTimings()
            }
        }

        statusCode = "0"
        val instructionFinal = getInstructionText()

        lifecycleScope.launch(CoroutineDispatchers.io()) {
            val record = async {
                medicalRoomDB.userInformationDao.getMedicationById(medicineId)
            }.await()
            // Field assignments switch to the main dispatcher because they read the name, dosage
            // and other views.
            withContext(CoroutineDispatchers.main()) {
                if (record != null) {
                    record.medicineName = searchByMedicine.text.toString()
                    record.medicineShape = medicineImage
                    record.medicineColor = imageTypeIndex
                    record.medicineDosageCount = binding.etDosage.text.toString().toFloat()
                    record.medicineIntervalType = repeatMode
                    record.medicineStartTime = reminderStart
                    record.medicineEndTime = reminderEnd
                    record.medicineInstruction = noteStatus
                    record.medicineStartDate = startDateMillis
                    record.medicineEndDate = endMillis
                    record.medicineDurationType = scheduleType
                    record.timingsArray = jsonTimings
                    record.intervalValues = frequencyDetail
                    record.everyXDays = quantity
                    record.medicineDosageUnit = instructionFinal
                    record.doctorId = doctorId
                }
            }
            // Persists the record after the main-thread assignments; the update call runs on the
            // IO dispatcher.
            medicalRoomDB.userInformationDao.updateMedication(record!!)

            // without premium only the first medicines keep their reminders
            val canSchedule = ReminderUtils.hasAnyPurchase(this@MedicationDetailScreen) ||
                medicalRoomDB.userInformationDao.getMedicationCount() <= 2 ||
                medicalRoomDB.userInformationDao.deleteMedicationById(medicineId) > 0
            // When canSchedule is false the screen leaves without cancelling or rescheduling any
            // alarms.
            if (!canSchedule) {
                withContext(CoroutineDispatchers.main()) {
                    finishOrReturnToList()
                }
                return@launch
            }

            // Each mode deletes this medicine's queued entries and cancels its old alarms before
            // scheduling new ones. Cancelling uses the raw timingsMillis list, while scheduling
            // uses the normalized timingsList. The weekday cancel also takes the day list.
            when (repeatMode) {
                2 -> {
                    medicalRoomDB.appointmentQueueDao.deleteByMedicineId(medicineId)
                    AlarmScheduler.cancelAlarms(this@MedicationDetailScreen, medicineId, timingsMillis)
                    AlarmScheduler.scheduleDailyAlarms(
                        this@MedicationDetailScreen,
                        medicineId,
                        timingsList,
                        scheduleType,
                        alarmStartMillis,
                        endMillis
                    )
                }

                3 -> {
                    medicalRoomDB.appointmentQueueDao.deleteByMedicineId(medicineId)
                    AlarmScheduler.cancelAlarms(this@MedicationDetailScreen, medicineId, timingsMillis)
                    AlarmScheduler.scheduleEveryXDays(
                        AlarmScheduler.AlarmEveryXDaysParams(
                            this@MedicationDetailScreen,
                            medicineId,
                            timingsList,
                            quantity,
                            scheduleType,
                            alarmStartMillis,
                            endMillis,
                            false
                        )
                    )
                }

                4 -> {
                    medicalRoomDB.appointmentQueueDao.deleteByMedicineId(medicineId)
                    AlarmScheduler.cancelWeeklyAlarms(
                        this@MedicationDetailScreen,
                        medicineId,
                        timingsMillis,
                        weekDaysList
                    )
                    AlarmScheduler.scheduleEveryXDaysForTimings(
                        this@MedicationDetailScreen,
                        medicineId,
                        timingsList,
                        weekDaysList,
                        scheduleType,
                        alarmStartMillis,
                        endMillis
                    )
                }
            }
            withContext(CoroutineDispatchers.main()) {
                finishOrReturnToList()
            }
        }
    }

    /**
     * Returns two millis values on the given day: one at timeCalendar's clock time and one at
     * secondTimeCalendar's. It formats the day, appends each clock text, and parses "dd-MM-yyyy
     * HH:mm", which drops seconds. The list stays empty if either parse throws, so formatClock's
     * output must match HH:mm.
     */
    private fun buildReminderWindow(date: Long): ArrayList<Long> {
        val reminderWindow = ArrayList<Long>()
        val startOfWindow = Calendar.getInstance()
        val endOfWindow = Calendar.getInstance()
        val dayFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val firstTime = TimeFormatter.formatClock(timeCalendar!!.timeInMillis)
        val secondTime = TimeFormatter.formatClock(secondTimeCalendar!!.timeInMillis)
        startOfWindow.timeInMillis = date
        val day = dayFormat.format(startOfWindow.time)
        val firstDateTime = "$day $firstTime"
        val secondDateTime = "$day $secondTime"
        val dateTimeFormat = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
        try {
            val firstDate = dateTimeFormat.parse(firstDateTime)
            val secondDate = dateTimeFormat.parse(secondDateTime)
            startOfWindow.time = firstDate!!
            endOfWindow.time = secondDate!!
            reminderWindow.add(startOfWindow.timeInMillis)
            reminderWindow.add(endOfWindow.timeInMillis)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return reminderWindow
    }

    /**
     * Sorts the timings ascending, then sets endMillis to the end day's date at the latest
     * timing's hour and minute. For example, an end at 23:00 with timings at 08:00 and 21:30
     * becomes 21:30 that day. The list must not be empty; both callers have already inserted the
     * first timing.
     */
    private fun sortTimings() {
        timingsMillis.sort()
        val alarmTiming = Calendar.getInstance()
        val alarmDateTime = Calendar.getInstance()
        val repeatedDateTime = Calendar.getInstance()
        repeatedDateTime.timeInMillis = endMillis

        alarmTiming.timeInMillis = timingsMillis[timingsMillis.size - 1]
        alarmDateTime[Calendar.YEAR] = repeatedDateTime[Calendar.YEAR]
        alarmDateTime[Calendar.MONTH] = repeatedDateTime[Calendar.MONTH]
        alarmDateTime[Calendar.DAY_OF_MONTH] = repeatedDateTime[Calendar.DAY_OF_MONTH]
        alarmDateTime[Calendar.HOUR_OF_DAY] = alarmTiming[Calendar.HOUR_OF_DAY]
        alarmDateTime[Calendar.MINUTE] = alarmTiming[Calendar.MINUTE]
        alarmDateTime[Calendar.SECOND] = 0
        endMillis = alarmDateTime.timeInMillis
    }

    /**
     * Asks the adapter to reformat its timings against the start date, moves each to today's date
     * at the same clock time, and wraps them as {"multiple_timings":[...]}. A ParseException
     * leaves the list empty, which yields an empty JSON array.
     */
    private fun buildTimingsJson(): Pair<ArrayList<Long>, String> {

        var dateTimestamps = ArrayList<Long>()
        // This local list shadows the field of the same name; the field is not changed here.
        val timingsMillis = ArrayList<Long>()

        try {
            @Suppress("UNCHECKED_CAST")
            dateTimestamps = multipleTimingsAdapter.reformatTimings(startDateMillis) as ArrayList<Long>
        } catch (pe: ParseException) {
            pe.printStackTrace()
        }

        for (i in 0 until dateTimestamps.size) {
            val timestamp = dateTimestamps[i]
            val timestampToday: Long = timestamp.toTimestampToday()
            timingsMillis.add(timestampToday)
        }

        val jsonObjectMultipleTimings = JSONObject() // Creating JSONObject
        try {
            // Adding JSONArray to JSONObject
            jsonObjectMultipleTimings.put(
                "multiple_timings",
                JSONArray(timingsMillis)
            )
        } catch (e: JSONException) {
            e.printStackTrace() // Handle the exception
        }

        val multipleTimingsStr =
            jsonObjectMultipleTimings.toString() // Converting the JSONObject into a string representation

        return Pair(timingsMillis, multipleTimingsStr)
    }

    /**
     * Returns the same hour and minute on today's date, with seconds dropped, by formatting and
     * reparsing the text. It returns 0L if parsing fails.
     */
    private fun Long.toTimestampToday(): Long {
        val todayCalendar = Calendar.getInstance()
        val todayFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val timePart = TimeFormatter.formatClock(this)
        todayCalendar.timeInMillis = System.currentTimeMillis()
        val todayWithTime = todayFormat.format(todayCalendar.time) + " " + timePart

        val fullFormat = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())

        return try {
            val date = fullFormat.parse(todayWithTime)
            todayCalendar.time = date!!
            todayCalendar.timeInMillis
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }

    /**
     * Returns the unit text to store. A unit containing "(" is replaced by the type's plural form
     * when the dose is above 1, otherwise by its singular form. For example, 2 gives plural and 1
     * gives singular. The dosage must already be a valid number for toFloat.
     */
    private fun getInstructionText(): String {
        var instructionFinal = binding.tvUnit.text.toString()
        if (instructionFinal.contains("(")) {
            instructionFinal = if (binding.etDosage.text.toString().toFloat() > 1.0f) {
                AppSettings.createOptionItems(this)[medicineTypeIndex].unitPlural
            } else {
                AppSettings.createOptionItems(this)[medicineTypeIndex].unitSingular
            }
        }
        return instructionFinal
    }

    /**
     * Presets the picker from the first timing, or from 08:00 when none is picked yet, by
     * formatting HH:mm and splitting on the colon. The clock face follows the 12 or 24 hour format
     * from ReminderUtils.getTimeFormat.
     */
    private fun showTimePickerForTiming() {
        clearFocusAndHideDialogs()
        calendar[Calendar.HOUR_OF_DAY] = 8
        calendar[Calendar.MINUTE] = 0

        val parts =
            if (firstTimingMillis == 0L) {
                SimpleDateFormat("HH:mm", Locale.getDefault())
                    .format(calendar.timeInMillis)
            } else {
                SimpleDateFormat("HH:mm", Locale.getDefault())
                    .format(firstTimingMillis)
            }.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        val selectedHour = parts[0].toInt()
        val selectedMinute = parts[1].toInt()

        val materialTimePicker = MaterialTimePicker.Builder()
            .setTitleText(getString(R.string.specify_alarm_time_single_medicine))
            .setTheme(R.style.ThemeOverlay_App_TimePicker)
            .setTimeFormat(ReminderUtils.getTimeFormat(this))
            .setHour(selectedHour)
            .setMinute(selectedMinute)
            .setInputMode(MaterialTimePicker.INPUT_MODE_CLOCK)
            .build()

        materialTimePicker.show(supportFragmentManager, "tag")
        materialTimePicker.addOnPositiveButtonClickListener {
            onTimingPicked(materialTimePicker)
        }
    }

    /**
     * Parses the stored "multiple_timings" array into the list. The first element becomes the
     * first timing, and the remaining elements stay as adapter rows. The count label uses the full
     * size before removal, so three stored times show "3" with two rows. A JSONException is only
     * logged.
     */
    private fun loadTimingsFromRecord() {
        try {
            val d2 = medicationRecord!!.timingsArray!!
            val jsonObj = JSONObject(d2)
            val jsonArray = jsonObj.getJSONArray("multiple_timings")
            for (i in 0 until jsonArray.length()) {
                val timingsPosition = jsonArray.getLong(i)
                // populateFromRecord clears the list first, so inserting at index i appends in
                // stored order.
                timingsMillis.add(i, timingsPosition)
            }
            firstTimingMillis = timingsMillis[0]
            binding.tvFirstTiming.text = TimeFormatter.formatTime(firstTimingMillis, this)
            binding.tvTimingsCount.text = timingsMillis.size.toString()
            timingsMillis.removeAt(0)
            if (timingsMillis.isNotEmpty()) {
                multipleTimingsAdapter.notifyItemRangeInserted(0, timingsMillis.size)
            }
        } catch (ne: JSONException) {
            ne.printStackTrace()
        }
    }

    /**
     * Removes only the newest extra row; the first timing cannot be removed here. Row selection
     * highlighting is switched off after the removal.
     */
    private fun removeLastTiming() {
        if (timingsMillis.isNotEmpty()) {
            markDirty()
            val lastIndex = timingsMillis.lastIndex
            timingsMillis.removeAt(lastIndex)
            updateTimingsCount()
            multipleTimingsAdapter.setSelectionEnabled(false)
            multipleTimingsAdapter.notifyItemRemoved(lastIndex)
            binding.tvTimingError.isGone = true
        }
    }

    /**
     * Allows up to six extra rows, seven times in all. A new 0L placeholder row is added only when
     * the first timing is set and the newest row is not still a placeholder. Otherwise the
     * matching error is shown.
     */
    private fun addTiming() {
        val isMaxTimingsReached = timingsMillis.size >= 6
        if (isMaxTimingsReached) return

        val timingText = binding.tvFirstTiming.text

        val hasValidTiming = timingText.isNullOrBlank().not()
        if (hasValidTiming) {
            val lastTimingValue = timingsMillis.lastOrNull()

            // lastOrNull is null for an empty list, so the first extra row can always be added.
            val isLastTimingSelected =
                lastTimingValue == 0L

            if (!isLastTimingSelected) {
                markDirty()
                timingsMillis.add(0L)
                updateTimingsCount()
                multipleTimingsAdapter.notifyItemInserted(timingsMillis.lastIndex)
                binding.tvTimingError.isGone = true
                binding.tvFirstTiming.setBackgroundResource(R.drawable.text_box_border_weeks)
            } else {
                // Show error: previous timing not set
                binding.tvTimingError.setText(R.string.timing_is_required)
                binding.tvTimingError.isVisible = true
                multipleTimingsAdapter.setSelectionEnabled(true)
                multipleTimingsAdapter.notifyItemChanged(timingsMillis.size - 1)
            }
        } else {
            // Show error: first timing is empty
            binding.tvTimingError.setText(R.string.timing_is_required)
            binding.tvTimingError.isVisible = true
            binding.tvFirstTiming.setBackgroundResource(R.drawable.text_box_border_error)
        }
    }

    /**
     * Reloads the record on IO, reads "week_data" from intervalValues, and ticks the boxes on the
     * main dispatcher. restoreFrequency fills weekDaysList itself, so this only updates the
     * checkboxes.
     */
    private fun loadWeekData() {
        lifecycleScope.launch(CoroutineDispatchers.io()) {
            medicationRecord = medicalRoomDB.userInformationDao.getMedicationById(medicineId)
            try {
                val payload = medicationRecord!!.intervalValues!!
                val jsonArray = JSONObject(payload).getJSONArray("week_data")
                withContext(CoroutineDispatchers.main()) {
                    checkWeekDaysFromArray(jsonArray)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Values outside 1 to 7, and non-integers that optInt reads as 0, find no box and are skipped.
     * Boxes are only ticked here, never cleared.
     */
    fun checkWeekDaysFromArray(arr: JSONArray) {
        val weekMap: Map<Int, CheckedTextView> = mapOf(
            1 to binding.ctvSunday,
            2 to binding.ctvMonday,
            3 to binding.ctvTuesday,
            4 to binding.ctvWednesday,
            5 to binding.ctvThursday,
            6 to binding.ctvFriday,
            7 to binding.ctvSaturday
        )

        for (i in 0 until arr.length()) {
            weekMap[arr.optInt(i)]?.let { checkWeekDay(it) }
        }
    }

    /**
     * Same look as a ticked box in toggleWeekDay, without touching weekDaysList.
     */
    private fun checkWeekDay(ctvForWeeks: CheckedTextView?) {
        ctvForWeeks!!.isChecked = true
        ctvForWeeks.setTextColor(Color.WHITE)
    }

    /**
     * Presets from the row's time, or from 08:00 when the row is still a 0L placeholder, and
     * passes the row index to onTimingEdited on confirm.
     */
    private fun showTimePickerAtPosition(selectedIndex: Int) {
        clearFocusAndHideDialogs()
        calendar[Calendar.HOUR_OF_DAY] = 8
        calendar[Calendar.MINUTE] = 0

        val parts = if (timingsMillis[selectedIndex] != 0L) {
            SimpleDateFormat("HH:mm", Locale.getDefault())
                .format(timingsMillis[selectedIndex])
        } else {
            SimpleDateFormat("HH:mm", Locale.getDefault())
                .format(calendar.timeInMillis)
        }.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        val selectedHour = parts[0].toInt()
        val selectedMinute = parts[1].toInt()

        val materialTimePicker = MaterialTimePicker.Builder()
            .setTitleText(getString(R.string.specify_alarm_time_single_medicine))
            .setTheme(R.style.ThemeOverlay_App_TimePicker)
            .setTimeFormat(ReminderUtils.getTimeFormat(this))
            .setHour(selectedHour)
            .setMinute(selectedMinute)
            .setInputMode(MaterialTimePicker.INPUT_MODE_CLOCK)
            .build()
        materialTimePicker.show(supportFragmentManager, "tag")
        materialTimePicker.addOnPositiveButtonClickListener {
            onTimingEdited(materialTimePicker, selectedIndex)
        }
    }

    /**
     * Loads all doctors on IO and fills a name list on the main dispatcher; the search box filters
     * the ArrayAdapter. The add button closes the dialog and opens DoctorsActivity for a result
     * that onDoctorPicked handles.
     */
    private fun showDoctorListDialog() {
        DialogHelper.showCustomDialog(
            this,
            R.layout.doctor_list_dialog,
            { view, dialog ->
                val listView = view.findViewById<ListView>(R.id.lv_doctors)
                val searchView = view.findViewById<SearchView>(R.id.search_doctor)
                val closeButton = view.findViewById<ImageView>(R.id.iv_close)
                val addDoctorButton = view.findViewById<MaterialButton>(R.id.bt_add_doctor)
                val tvNoDoctors = view.findViewById<TextView>(R.id.tv_no_doctors)
                closeButton.setOnClickListener { dialog.dismiss() }
                lifecycleScope.launch(CoroutineDispatchers.io()) {
                    val doctors = medicalRoomDB.historyDao.getAllDoctorsSync()
                    withContext(CoroutineDispatchers.main()) {
                        tvNoDoctors.isVisible = doctors.isEmpty()
                        val adapter = ArrayAdapter(
                            this@MedicationDetailScreen,
                            android.R.layout.simple_list_item_1,
                            doctors.map { it.doctorName }
                        )
                        listView.adapter = adapter
                        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                            override fun onQueryTextSubmit(query: String?): Boolean = false

                            override fun onQueryTextChange(newText: String?): Boolean {
                                adapter.filter.filter(newText)
                                return true
                            }
                        })
                        listView.setOnItemClickListener { _, _, position, _ ->
                            val doctorName = adapter.getItem(position)
                            // Positions shift once the list is filtered, so the doctor is found by
                            // the name at the tapped position; when names repeat, the first doctor
                            // with that name is chosen.
                            val doctor = doctors.firstOrNull { it.doctorName == doctorName }
                                ?: return@setOnItemClickListener
                            binding.tvDoctor.text = doctor.doctorName
                            doctorId = doctor.doctorId
                            markDirty()
                            dialog.dismiss()
                        }
                    }
                }
                addDoctorButton.setOnClickListener {
                    dialog.dismiss()
                    val intent = Intent(this, DoctorsActivity::class.java)
                    intent.putExtra("open_add_doctor_screen", true)
                    contactsPickerLauncher.launch(intent)
                }
            }
        )
    }

    /**
     * Chooses the frequency label from the restored repeatMode. Interval uses the record's
     * everyXDays in the plural string. Weekday mode shows the day row, starts loadWeekData for the
     * checkboxes and fills weekDaysList from intervalValues.
     */
    private fun restoreFrequency() {
        when (repeatMode) {
            2 -> quantityLabel = getString(R.string.meal)
            3 -> try {
                quantityLabel = resources.getQuantityString(
                    R.plurals.every_x_days,
                    medicationRecord!!.everyXDays,
                    medicationRecord!!.everyXDays
                )
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }

            4 -> {
                quantityLabel = getString(R.string.specific_day_of_the_week)
                binding.layoutWeekDays.isVisible = true
                loadWeekData()
                try {
                    val jsonArray = JSONObject(medicationRecord!!.intervalValues!!).getJSONArray("week_data")
                    for (i in 0 until jsonArray.length()) {
                        // weekDaysList starts empty on a new screen, so inserting at index i
                        // appends each stored day.
                        weekDaysList.add(i, jsonArray.getInt(i))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        binding.tvFrequency.text = quantityLabel
    }

    /**
     * Chronic disables the start date. Until-a-date sets dateCalendar for the end picker and shows
     * the stored end. Number-of-days reads the last comma part of intervalValues; a value with no
     * comma gets "1," in front, so "10" becomes "1,10". A numeric last part sets numberOfDays.
     */
    private fun restoreDuration() {
        when (scheduleType) {
            1 -> {
                binding.tvDuration.text = getString(R.string.chronic)
                binding.tvStartDate.isEnabled = false
                binding.layoutStartDate.setBackgroundResource(R.drawable.disabled_box_border)
            }

            2 -> {
                dateCalendar!!.timeInMillis = medicationRecord!!.medicineEndDate
                binding.tvDuration.text = TimeFormatter.formatDate(medicationRecord!!.medicineEndDate, this)
            }

            3 -> {
                var detail = medicationRecord!!.intervalValues!!
                if (!detail.contains(",")) {
                    detail = prependDefaultInterval(detail)
                }
                val parts = detail.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                frequencyDetail = detail
                if (AppSettings.isInteger(parts[parts.size - 1])) {
                    val days = parts[parts.size - 1].toInt()
                    numberOfDays = days
                    binding.tvDuration.text = resources.getQuantityString(R.plurals.days, days, days)
                }
            }
        }
    }

    private fun prependDefaultInterval(str: String): String {
        return "1,$str"
    }

    /**
     * Order matters: the list is cleared before loadTimingsFromRecord, repeatMode and scheduleType
     * are set before the restore helpers branch on them, and resolveUnit sets medicineTypeIndex
     * before the dosage input type is chosen.
     */
    private fun populateFromRecord() {
        timingsMillis.clear()
        binding.btnDelete.isVisible = true
        binding.tvStartDate.isEnabled = true
        binding.layoutStartDate.setBackgroundResource(R.drawable.text_box_border_weeks)
        repeatMode = medicationRecord!!.medicineIntervalType
        scheduleType = medicationRecord!!.medicineDurationType
        startCalendar!!.timeInMillis = medicationRecord!!.medicineStartDate
        quantity = medicationRecord!!.everyXDays
        notes = medicationRecord!!.medicineInstruction!!
        startDateMillis = medicationRecord!!.medicineStartDate
        limitMillis = medicationRecord!!.medicineEndDate
        endMillis = medicationRecord!!.medicineEndDate
        // The false argument tells AutoCompleteTextView not to filter, so setting the stored name
        // opens no suggestion list.
        searchByMedicine.setText(medicationRecord!!.medicineName.toString(), false)
        binding.etInstruction.setText(medicationRecord!!.medicineInstruction)
        binding.tvStartDate.text = TimeFormatter.formatDate(medicationRecord!!.medicineStartDate, this)
        binding.etDosage.setText(ReminderUtils.formatNumber(medicationRecord!!.medicineDosageCount))
        binding.tvUnit.text = resolveUnit()
        restoreFrequency()
        restoreDuration()
        loadTimingsFromRecord()
        when (medicineTypeIndex) {
            5, 6, 9, 10, 11, 12 -> binding.etDosage.inputType = InputType.TYPE_CLASS_NUMBER
        }
        doctorId = medicationRecord?.doctorId
        loadDoctor()
    }

    /**
     * A numeric medicineShape means a built-in type: its index comes from
     * MedicationHelper.indexOfItem, and the stored or default unit is used. Otherwise the shape is
     * base64 text: the type index comes from medicineColor, the image is decoded and cached, and
     * hasImage is set. Decode failures are caught and leave hasImage unchanged. Returns the
     * localized unit, or the raw unit when none is found.
     */
    private fun resolveUnit(): String {
        val record = medicationRecord ?: return ""
        var unit = ""
        val image = record.medicineShape!!
        if (AppSettings.isInteger(image)) {
            val typeIndex = MedicationHelper.indexOfItem(this, record.medicineShape!!.toInt())
            val storedUnit = record.medicineDosageUnit ?: AppSettings.createOptionItems(this)[typeIndex].unit
            medicineTypeIndex = typeIndex
            binding.ivMedicine.setImageResource(AppSettings.createOptionItems(this)[typeIndex].maxValue)
            binding.tvMedicineType.text = AppSettings.createOptionItems(this)[typeIndex].shapeName
            return MedicationHelper.localizeUnit(this, storedUnit) ?: storedUnit
        }
        try {
            if (record.medicineDosageUnit == null) {
                val typeIndex = MedicationHelper.indexOfItem(this, record.medicineColor)
                unit = AppSettings.createOptionItems(this)[typeIndex].unit
                medicineTypeIndex = typeIndex
            } else {
                val storedUnit = record.medicineDosageUnit!!
                medicineTypeIndex = record.medicineColor
                unit = storedUnit
            }
            binding.tvMedicineType.text = AppSettings.createOptionItems(this)[medicineTypeIndex].shapeName
            setImageFromBase64(record.medicineShape)
            hasImage = true
            cachedImage = record.medicineShape
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return MedicationHelper.localizeUnit(this, unit) ?: unit
    }

    /**
     * A null or non-positive id leaves the doctor label unchanged; the name is read on IO and set
     * on the main dispatcher.
     */
    private fun loadDoctor() {
        val id = doctorId ?: return
        if (id > 0) {
            lifecycleScope.launch(CoroutineDispatchers.io()) {
                val doctor = medicalRoomDB.historyDao.getDoctorById(id)
                withContext(CoroutineDispatchers.main()) {
                    binding.tvDoctor.text = doctor?.doctorName
                }
            }
        }
    }

    /**
     * Builds the window on the start day itself, even when that day is past. It takes timings from
     * the adapter without moving them to today, inserts a new Medication on IO, and schedules with
     * the full timingsMillis list before leaving.
     */
    private fun saveMedicine() {
        timingsMillis.add(0, firstTimingMillis)
        alarmStartMillis = startDateMillis
        var timings = ArrayList<Long>()
        val startOfWindow = Calendar.getInstance()
        val endOfWindow = Calendar.getInstance()
        val dayFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val firstTime = TimeFormatter.formatClock(timeCalendar!!.timeInMillis)
        val secondTime = TimeFormatter.formatClock(secondTimeCalendar!!.timeInMillis)
        startOfWindow.timeInMillis = startDateMillis
        val day = dayFormat.format(startOfWindow.time)
        val firstDateTime = "$day $firstTime"
        val secondDateTime = "$day $secondTime"
        val dateTimeFormat = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
        var reminderEnd = 0L
        var reminderStart = 0L
        try {
            val firstDate = dateTimeFormat.parse(firstDateTime)
            val secondDate = dateTimeFormat.parse(secondDateTime)
            startOfWindow.time = firstDate!!
            endOfWindow.time = secondDate!!
            reminderStart = startOfWindow.timeInMillis
            reminderEnd = endOfWindow.timeInMillis
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (hasImage) {
            medicineImage = cachedImage
            imageTypeIndex = medicineTypeIndex
        } else {
            medicineImage = AppSettings.createOptionItems(this)[medicineTypeIndex].minValue.toString()
        }
        val noteStatus = ReminderUtils.formatInstruction(binding.etInstruction.text.toString())
        reminderState = 5
        try {
            @Suppress("UNCHECKED_CAST")
            timings = multipleTimingsAdapter.reformatTimings(startDateMillis) as ArrayList<Long>
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        if (repeatMode == 4) {
            val weekJson = JSONObject()
            try {
                weekJson.put("week_data", JSONArray(weekDaysList))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val weekData = weekJson.toString()
            Log.d("MedicationDetailScreen", "saveMedicine: $weekData")
            // Keeps the days part and puts the week JSON in front, so "0,14" becomes
            // {"week_data":[...]},14.
            frequencyDetail = weekData + "," + frequencyDetail.split(",")[1]
        }
        val timingsJson = JSONObject()
        try {
            timingsJson.put("multiple_timings", JSONArray(timings))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val multipleTimings = timingsJson.toString()
        if (scheduleType == 2) {
            sortTimings()
        }
        statusCode = "0"
        var unit = binding.tvUnit.text.toString()
        if (unit.contains("(")) {
            unit = if (binding.etDosage.text.toString().toFloat() > 1.0f) {
                AppSettings.createOptionItems(this)[medicineTypeIndex].unitPlural
            } else {
                AppSettings.createOptionItems(this)[medicineTypeIndex].unitSingular
            }
        }
        val medicineName = searchByMedicine.text.toString()
        // Arguments are positional, so their order must match Medication's constructor parameters.
        newMedication = Medication(
            medicineName,
            medicineImage,
            imageTypeIndex,
            binding.etDosage.text.toString().toFloat(),
            repeatMode,
            reminderStart,
            reminderEnd,
            noteStatus,
            startDateMillis,
            endMillis,
            scheduleType,
            multipleTimings,
            frequencyDetail,
            quantity,
            unit,
            doctorId
        )

        // A negative row id stops here, with no alarms and no navigation; otherwise alarms use the
        // new id.
        lifecycleScope.launch(CoroutineDispatchers.io()) {
            savedRecordId = medicalRoomDB.userInformationDao.insertMedication(newMedication!!).toInt()
            if (savedRecordId < 0) return@launch
            scheduleAlarms()
            withContext(CoroutineDispatchers.main()) {
                finishOrReturnToList()
            }
        }
    }

    /**
     * Needs savedRecordId from the insert. Repeat modes other than 2, 3 and 4 schedule nothing.
     */
    private suspend fun scheduleAlarms() {
        when (repeatMode) {
            2 -> AlarmScheduler.scheduleDailyAlarms(
                this,
                savedRecordId,
                timingsMillis,
                scheduleType,
                alarmStartMillis,
                endMillis
            )

            3 -> AlarmScheduler.scheduleEveryXDays(
                AlarmScheduler.AlarmEveryXDaysParams(
                    this,
                    savedRecordId,
                    timingsMillis,
                    quantity,
                    scheduleType,
                    alarmStartMillis,
                    endMillis,
                    false
                )
            )

            4 -> AlarmScheduler.scheduleEveryXDaysForTimings(
                this,
                savedRecordId,
                timingsMillis,
                weekDaysList,
                scheduleType,
                alarmStartMillis,
                endMillis
            )
        }
    }

    /**
     * Save reruns onSaveClick, which stays on screen if validation fails. Discard clears the flag
     * and finishes.
     */
    private fun showDiscardDialog() {
        ConfirmDialog(
            this,
            "",
            getString(R.string.unsaved_changes_found),
            getString(R.string.save),
            getString(R.string.editor_update_menu_discard),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onCancel() {
                    hasUnsavedChanges = false
                    finish()
                }

                override fun onConfirm() {
                    onSaveClick()
                }
            }
        ).show()
    }

    /**
     * The doctor flow only finishes. Otherwise, FLAG_ACTIVITY_CLEAR_TOP brings an existing list
     * activity to the front and closes the activities above it before this one finishes.
     */
    fun finishOrReturnToList() {
        if (isEditingFromDoctor) {
            finish()
        } else {
            val intent = Intent(this, MedicationListScreen::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            startActivity(intent)
            finish()
        }
    }

    /**
     * The row is deleted on IO first; the cleanup call runs only after the delete returns.
     */
    private fun showConfirmDeleteDialog() {
        ConfirmDialog(
            this,
            "",
            getString(R.string.delete_medicine),
            getString(R.string.yes),
            getString(R.string.no),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onCancel() {}

                override fun onConfirm() {
                    lifecycleScope.launch(CoroutineDispatchers.io()) {
                        medicalRoomDB.userInformationDao.deleteMedication(medicineId)
                        withContext(CoroutineDispatchers.main()) {
                            // Cancels the medicine's alarms and notifications, then leaves.
                            SaveMedicationCoroutine(this@MedicationDetailScreen)()
                        }
                    }
                }
            }
        ).show()
    }

    /**
     * Shows the current type's drawable again and forgets the base64 text, so the next save stores
     * the type id instead.
     */
    private fun clearImage() {
        markDirty()
        hasImage = false
        cachedImage = null
        binding.ivMedicine.setImageResource(
            AppSettings.createOptionItems(this)[medicineTypeIndex].maxValue
        )
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed text, and a null bitmap is turned
     * into an exception. Callers catch either, and hasImage is set only after the bitmap is shown.
     */
    @Throws(Exception::class)
    private fun setImageFromBase64(base64Image: String?) {
        val decoded = Base64.decode(base64Image, Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.size)
            ?: throw Exception()
        binding.ivMedicine.setImageBitmap(bitmap)
        hasImage = true
    }

    /**
     * On Android 13 and later without POST_NOTIFICATIONS, the save waits for the permission
     * request; a grant resumes it through onAllPermissionsGranted. Every other case saves at once.
     */
    private fun saveOrPromptPermission() {
        if (validateInputs()) {
            if (DeviceUtils.SdkVersion.isAndroid10OrLater()) {
                when (DeviceUtils.SdkVersion.isAndroid13OrLater() && !PermissionHelper.hasPermission(
                    this, "android.permission.POST_NOTIFICATIONS"
                )) {
                    true -> PermissionDialogs.requestNotificationPermission(this, this)
                    else -> saveMedicine()
                }
            } else {
                saveMedicine()
            }
        }
    }

    /**
     * The adapter reports a tapped row index, which opens that row's time picker.
     */
    override fun onTimingClick(position: Int) {
        showTimePickerAtPosition(position)
    }

    /**
     * AppSettings.message holds the first permission of the latest result, so only a notification
     * grant resumes the save.
     */
    override fun onAllPermissionsGranted() {
        if (AppSettings.message == "android.permission.POST_NOTIFICATIONS") {
            saveMedicine()
        }
    }

    override fun onPermissionDenied(permission: String) {
        if (permission == "android.permission.POST_NOTIFICATIONS") {
            PermissionDialogs.showNotificationPermissionDialog(this, this)
        } else if (permission == "android.permission.CAMERA") {
            PermissionDialogs.showCameraPermissionDialog(this, getString(R.string.camera_permission_denied), this)
        }
    }

    override fun onPermissionPermanentlyDenied(permission: String) {
        if (permission == "android.permission.POST_NOTIFICATIONS") {
            PermissionDialogs.showSubtitleDialogThree(this)
        } else if (permission == "android.permission.CAMERA") {
            PermissionDialogs.showSubtitleDialogOne(this, getString(R.string.camera_permission_denied))
        }
    }

    /**
     * Empty arrays are ignored. The first permission is stored before PermissionHelper dispatches,
     * so the listener callbacks can read it.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (grantResults.isEmpty() || permissions.isEmpty()) return

        AppSettings.message = permissions[0]
        PermissionHelper.handlePermissionResult(this, requestCode, arrayOf(*permissions), grantResults, this)
    }

    /**
     * Reads the id, request code, daily flag and doctor-flow extras before initViews, since the
     * listeners and defaults depend on them. The record is then loaded on IO and restored on the
     * main dispatcher.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FilterFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        appContainer = (applicationContext as MyApplication).prefs!!
        reminderIntent = Intent(this, MyMedicineBroadcastReceiver::class.java)

        medicineId = intent.getIntExtra("extras_medicine_id", 0)
        requestCode = intent.getIntExtra("my_medicine_request_code", 0)
        alarmDailyFlag = intent.getIntExtra("medication_alarm_daily", 1)
        isEditingFromDoctor = intent.getBooleanExtra("isEditingFromDoctor", false)

        initViews()

        // initViews has already run, so the adapter and views exist when populateFromRecord fills
        // them.
        lifecycleScope.launch(CoroutineDispatchers.main()) {
            medicationRecord = withContext(CoroutineDispatchers.io()) {
                medicalRoomDB.userInformationDao.getMedicationById(medicineId)
            }
            if (medicineId > 0) {
                populateFromRecord()
            }
            // Cleared after restoring because the setText calls fire the watchers, which call
            // markDirty.
            hasUnsavedChanges = false
            binding.btnSave.isEnabled = true
        }
        // Routes the system back gesture through the same unsaved-changes check as the toolbar.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackRequested()
            }
        })
    }

    /**
     * A missing doctor_id reads as -1 and is ignored; a missing name becomes empty text.
     */
    private fun onDoctorPicked(freshRecord: ActivityResult) {
        if (freshRecord.resultCode == RESULT_OK) {
            val data = freshRecord.data
            if (data != null) {
                val doctorId = data.getIntExtra("doctor_id", -1)
                val doctorName = data.getStringExtra("doctor_name") ?: ""

                if (doctorId != -1) {
                    binding.tvDoctor.text = doctorName
                    this.doctorId = doctorId
                    markDirty()
                }
            }
        }
    }

    /**
     * Takes the first recognition result and title-cases its first character using the default
     * locale, for example "aspirin" becomes "Aspirin". speechTarget picks the field, and the
     * cursor moves to the end.
     */
    private fun onSpeechResult(freshRecord: ActivityResult) {
        if (freshRecord.resultCode == RESULT_OK) {
            val data = freshRecord.data
            if (data != null) {
                val spokenText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)

                if (!spokenText.isNullOrEmpty()) {
                    var capitalizedText = spokenText[0]

                    if (capitalizedText.isNotEmpty()) {
                        capitalizedText =
                            capitalizedText[0].titlecase(Locale.getDefault()) + capitalizedText.substring(1)
                    }
                    when (speechTarget) {
                        SpeechTarget.MEDICINE_NAME -> {
                            searchByMedicine.setText(capitalizedText)
                            searchByMedicine.setSelection(capitalizedText.length)
                            // requestFocus is posted so it runs after the text change is handled.
                            searchByMedicine.post {
                                searchByMedicine.requestFocus()
                            }
                        }

                        SpeechTarget.INSTRUCTION -> {
                            binding.etInstruction.setText(capitalizedText)
                            binding.etInstruction.setSelection(capitalizedText.length)
                            binding.etInstruction.post {
                                binding.etInstruction.requestFocus()
                            }
                        }
                    }
                    markDirty()
                }
            }
        }
    }

    /**
     * Finishes when the shared activeScreenId equals this screen's medicineId.
     */
    override fun onResume() {
        super.onResume()
        if (currentFocus != null) currentFocus?.clearFocus()
        if (activeScreenId == medicineId) finish()
    }

    /**
     * Resets the shared id only when it points at this screen's medicine, then calls
     * ActivityTracker.release.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (activeScreenId == medicineId) activeScreenId = -1
        ActivityTracker.release()
    }

    /**
     * activeScreenId is shared by every instance of this activity in the process and starts at -1.
     */
    companion object {
        private var activeScreenId: Int = -1
    }
}
