/*
 * Lets the user view and edit a single personal profile kept in a Room database: name, phone
 * number with country, birth date, blood group, the txtGender choice, weight in kilograms or
 * pounds, height in centimetres or feet and inches, insurance company and id, and a photo. At
 * start, loadProfile counts the stored rows, and showSavedProfile fills the form and copies each
 * loaded value into `profile`, which updateFieldChanged then uses as the baseline for raising
 * hasChanges. Text watchers and input filters validate or convert fields while the user types, and
 * bottom-sheet lists and a date picker set the other fields. A new photo comes back through
 * AppSettings.backgroundBitmap and is turned into Base64 in compressJob, which saveRecord waits
 * for before it builds a UserProfile with id 1, inserts or updates it off the main thread and
 * finishes with RESULT_OK. Pressing back with unsaved edits opens a discard dialog instead of
 * closing.
 */
package selnerex.com.selnerex.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.commoncodelibrary.phonenumberfield.CountryDropdown
import com.example.commoncodelibrary.phonenumberfield.PhoneNumberValidation
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textview.MaterialTextView
import app.common.CoroutineDispatchers
import app.common.EncryptedPrefs
import app.common.AndroidUtils
import app.common.PermissionHelper
import app.binding.ProfileFormBinding
import app.common.ConfirmDialog
import dialogs.LoadingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import app.medical.UserProfile
import listeners.PhoneNumberListener
import photopicker.PhotoPickerConfig
import photopicker.PhotoPickerDialog
import app.alarm.AppSettings
import app.alarm.BaseLocalizedActivity
import app.alarm.DialogHelper
import app.alarm.PermissionDialogs
import app.alarm.PicassoImageLoader
import app.alarm.ReminderUtils
import app.alarm.TextWatchers
import app.alarm.TimeFormatter
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.round
import kotlin.math.roundToInt

/**
 * Receives picked photos as PhotoPickerDialog.Listener, the phone field callbacks as
 * PhoneNumberListener, and permission outcomes as PermissionHelper.PermissionEventListener.
 */
class MyInformationScreen : BaseLocalizedActivity(), PhotoPickerDialog.Listener, PhoneNumberListener, PermissionHelper.PermissionEventListener {
		lateinit var binding: ProfileFormBinding
		private lateinit var encryptedPrefs: EncryptedPrefs
		internal lateinit var medicalRoomDB: SelneRexRoomDB

		/**
		 * A latch that turns true once any field differs from its baseline in `profile`;
		 * handleBack reads it to decide between the discard dialog and finishing, and loadProfile
		 * resets it to false at the end of its coroutine.
		 */
		private var hasChanges = false
		/**
		 * Holds the stored phone string split on ":", which is country code then national number
		 * when a prefix is present.
		 */
		private var phoneParts: List<String>? = null
		/**
		 * Holds the weight unit type written as the last UserProfile argument: applyWeightUnit
		 * sets 3 for the kilogram label and 4 for the pound label, and saveOrUpdateData derives it
		 * again from the label on screen.
		 */
		private var gender = 3
		private var genderLabel = ""
		/**
		 * Filled only by saveOrUpdateData, with either the centimetre text or a "feet.inches"
		 * string such as "5.7".
		 */
		private var heightCm: String = ""
		/**
		 * Base64 JPEG of a newly edited photo, or null; saveRecord nulls it after a removal or
		 * fills it from the stored row so that an update keeps the old picture.
		 */
		private var profileImage: String? = null
		/**
		 * Lets saveRecord wait for the background Base64 compression, so the save never reads
		 * profileImage before it is set.
		 */
		private var compressJob: Job? = null

		private var phoneNumber: String = ""
		/**
		 * 0 means no birth date; showSavedProfile and the date picker are the only places that set
		 * it.
		 */
		private var birthDateMillis: Long = 0L
		/**
		 * Non-null while a photo is shown (stored or freshly compressed Base64);
		 * showPhotoSourcePicker offers the remove option only in that case.
		 */
		private var photoPath: String? = null
		/**
		 * True after the user removes the photo, which makes saveRecord store a null picture;
		 * compressPhotoRoutine resets it so a photo picked after a removal is still saved.
		 */
		private var photoSelected = false
		/**
		 * Picks both the filter maximum (295 or 650) and the validation range (20..295 or 40..650)
		 * for the weight field.
		 */
		private var useKg: Boolean = true
		/**
		 * Starts as the device locale's region, then initScreen replaces it with the dropdown's
		 * ISO code; a stored prefix or a user selection can replace it again, and it becomes the
		 * prefix of the saved phone number.
		 */
		private var countryCode = Locale.getDefault().country
		/**
		 * Baseline copy of the loaded profile; every change check compares the live field text
		 * against its fields, which the watchers read with `!!`.
		 */
		private var profile = UserProfile()
		private var initialHeightUnit: String = ""
		/**
		 * Region codes for which onWeightChanged defaults an empty weight field to pounds; any
		 * other region gets kilograms.
		 */
		private val imperialCountries = listOf("US", "LR", "MM")

		/**
		 * Gives the photo picker library its image loader and file-provider authority when the
		 * activity is constructed, before any picker dialog can open.
		 */
		init {
				PhotoPickerConfig.setup(PicassoImageLoader(), "com.medical_reminder.provider")
		}

		/**
		 * The system photo picker used on Android 13 and later; a null uri means the user
		 * cancelled and nothing happens. A chosen image's path goes to AppSettings.selectedImage,
		 * and CameraEditActivity is then started through cameraLauncher so the edited result
		 * returns by the same bitmap handoff as a camera shot.
		 */
		private val photoPickerLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
				if (uri != null) {
						AppSettings.selectedImage = ReminderUtils.getPathFromUri(this, uri)
						AppSettings.musicEnabled = true
						cameraLauncher.launch(Intent(this, CameraEditActivity::class.java))
				}
		}

		/**
		 * Receives the number the user picked from the phone-number hint; a cancelled or empty
		 * result throws inside the try and is silently ignored.
		 */
		private val phoneHintLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
				try {
						val number = Identity.getSignInClient(this).getPhoneNumberFromIntent(result.data)
						profile.userPhoneNumber = number
						binding.etPhoneNumber.setText(number)
						val length = binding.etPhoneNumber.text?.length ?: 0
						// Caps the field at the hint's exact length, so only the picked digits can
						// be edited and no extra characters can be typed; requestPhoneHint cleared
						// all filters before launching so the setText above is not cut short.
						binding.etPhoneNumber.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
						binding.etPhoneNumber.setSelection(binding.etPhoneNumber.text.toString().length)

						hasChanges = true
				} catch (_: Exception) {
				}
		}

		/**
		 * Both the camera and the gallery editor hand their result back through
		 * AppSettings.backgroundBitmap rather than the result intent. If no bitmap is set, the photo
		 * is left as it was.
		 */
		private var cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
				if (AppSettings.backgroundBitmap != null) {
						hasChanges = true
						binding.ivAvatar.setImageBitmap(AppSettings.backgroundBitmap)
						// Store the edited photo as Base64 so it is saved with the profile
						compressJob = lifecycleScope.launch(CoroutineDispatchers.io()) {
								compressPhotoRoutine()
						}
				}
		}

		/**
		 * Only ever raises hasChanges and never clears it, so typing a field back to its original
		 * value still counts as a change.
		 */
		private fun updateFieldChanged(oldValue: String, newValue: String) {
				if (!hasChanges && oldValue != newValue) {
						hasChanges = true
				}
		}

		/**
		 * The lambda captures maxWeight when it is installed, so this must run again after every
		 * change of useKg; otherwise the old unit's maximum would still apply.
		 */
		private fun updateWeightFilter() {
				val maxWeight = if (useKg) 295 else 650
				binding.etWeight.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
						filterWeight(maxWeight, source, start, end, dest, dstart, dend)
				})
		}

		/**
		 * Converts to inches and splits into feet and rounded inches, carrying a rounded 12 into
		 * the next foot. For example, 170 cm gives 66.93 in, so 5 feet and 6.93 rounded to 7 gives
		 * 5'7"; 182 cm gives 71.65 in, so 5 feet and 11.65 rounded to 12 becomes 6'0".
		 */
		private fun formatFeetInches(heightInCm: Int): String {
				val totalInches = heightInCm / 2.54
				val feet = (totalInches / 12).toInt()
				val inches = (totalInches % 12).roundToInt()
				val adjustedFeet = if (inches == 12) feet + 1 else feet
				val adjustedInches = if (inches == 12) 0 else inches
				return "$adjustedFeet'$adjustedInches\""
		}

		/**
		 * Builds the text the edit would produce and accepts it (null) only if it is all digits
		 * with a value from 1 to maxWeight; otherwise it returns "" and drops the typed text. With
		 * max 295, typing "3" after "29" gives 293 and is kept, while "0" alone or "303" is
		 * rejected. A deletion has an empty source, so returning "" still lets it clear the field.
		 */
		private fun filterWeight(maxWeight: Int, source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
				val before = dest!!.subSequence(0, dstart).toString()
				val after = dest.subSequence(dend, dest.length).toString()
				val newValue = before + source + after
				if (newValue.matches("\\d+".toRegex())) {
						val value = newValue.toIntOrNull()
						if (value != null && value in 1..maxWeight) {
								return null
						}
				}
				return ""
		}

		/**
		 * For example, 5 feet 7 inches gives 67 inches, and 67 × 2.54 = 170.18, which rounds to
		 * "170".
		 */
		private fun toCentimeters(feet: Int, inches: Int): String {
				val totalInches = feet * 12 + inches
				return (totalInches * 2.54).roundToInt().toString()
		}

		/**
		 * For example, 70 kg × 2.20462 = 154.32, which rounds to 154 lb; because of rounding,
		 * converting back and forth can drift by one.
		 */
		private fun kgToPounds(weightInKg: Int): Int {
				return round(weightInKg * 2.20462).toInt()
		}

		/**
		 * For example, 154 lb / 2.20462 = 69.85, which rounds to 70 kg.
		 */
		private fun poundsToKg(weightInPounds: Int): Int {
				return round(weightInPounds / 2.20462).toInt()
		}

		/**
		 * The eight labels are in the same order as the indices in setBloodGroup, so the selected
		 * index maps back to the same string resource.
		 */
		private fun showBloodGroupPicker() {
				val options = arrayListOf(
						getString(2131951689),
						getString(2131951688),
						getString(2131951731),
						getString(2131951724),
						getString(2131951666),
						getString(2131951663),
						getString(2131952194),
						getString(2131952191)
				)
				DialogHelper.showBottomSheetList(this, items = options, dialogTitle = getString(2131952319)) { setBloodGroup(it) }
		}

		/**
		 * An index outside 0..7 matches no branch and leaves the field unchanged.
		 */
		private fun setBloodGroup(index: Int) {
				when (index) {
						0 -> setBloodGroupText(2131951689)
						1 -> setBloodGroupText(2131951688)
						2 -> setBloodGroupText(2131951731)
						3 -> setBloodGroupText(2131951724)
						4 -> setBloodGroupText(2131951666)
						5 -> setBloodGroupText(2131951663)
						6 -> setBloodGroupText(2131952194)
						7 -> setBloodGroupText(2131952191)
				}
		}

		/**
		 * Compares against the stored blood group before writing, so choosing the value already
		 * saved does not raise hasChanges.
		 */
		private fun setBloodGroupText(res: Int) {
				updateFieldChanged(profile.bloodGroup!!, getString(res))
				binding.txtBloodGroup.setText(res)
		}

		/**
		 * Restricts selection to today or earlier and preselects the saved date, or today in UTC
		 * when none is set; typed dates use the dd/MM/yyyy pattern.
		 */
		private fun showBirthDatePicker() {
				val constraints = CalendarConstraints.Builder()
						.setValidator(DateValidatorPointBackward.now())

				val picker = MaterialDatePicker.Builder.datePicker()
						.setTitleText(getString(2131952320))
						.setTheme(2132017848)
						.setTextInputFormat(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()))
						.setSelection(if (birthDateMillis > 0) TimeFormatter.toPickerSelection(birthDateMillis)
						else MaterialDatePicker.todayInUtcMilliseconds())
						.setCalendarConstraints(constraints.build())
						.build()

				picker.show(supportFragmentManager, "date_picker")

				// Converts the picker's UTC selection with TimeFormatter, then compares its
				// formatted form with the formatted stored date, so the same day picked again
				// counts as no change.
				picker.addOnPositiveButtonClickListener { selection ->
						val normalized = TimeFormatter.fromPickerSelection(selection)
						val formatted = TimeFormatter.formatDate(normalized, this)
						updateFieldChanged(TimeFormatter.formatDate(profile.dateOfBirth, this), formatted)
						binding.txtBirthDate.setText(formatted)
						birthDateMillis = normalized
				}
		}

		/**
		 * CameraActivity's result also comes back through cameraLauncher and
		 * AppSettings.backgroundBitmap.
		 */
		private fun openCamera() {
				cameraLauncher.launch(Intent(this, CameraActivity::class.java))
		}

		private fun showRelationPicker() {
				DialogHelper.showBottomSheetList(this,
						items = arrayListOf(getString(2131952015), getString(2131951917)),
						dialogTitle = getString(2131952325)) { onRelationSelected(it) }
		}

		/**
		 * Only indices 0 and 1 are handled; each compares with the stored gender text before
		 * writing txtGender.
		 */
		private fun onRelationSelected(it: Int) {
				if (it == 0) {
						updateFieldChanged(profile.gender!!, getString(2131952015))
						binding.txtGender.setText(getString(2131952015))
				} else if (it == 1) {
						updateFieldChanged(profile.gender!!, getString(2131951917))
						binding.txtGender.setText(2131951917)
				}
		}

		/**
		 * Clears any length filter first so a hint longer than the current text is not truncated;
		 * if the hint intent cannot be built or launched, the failure is ignored and the field is
		 * left for manual entry.
		 */
		private fun requestPhoneHint() {
				binding.etPhoneNumber.filters = arrayOf<InputFilter>()
				val request = GetPhoneNumberHintIntentRequest.builder().build()
				Identity.getSignInClient(this).getPhoneNumberHintIntent(request)
						.addOnSuccessListener {
								try {
										phoneHintLauncher.launch(IntentSenderRequest.Builder(it).build())
								} catch (_: Exception) {
								}
						}
						.addOnFailureListener {
						}
		}

		private fun showHeightUnitPicker(txtHeightUnit: MaterialTextView) {
				DialogHelper.showBottomSheetList(this,
						items = arrayListOf(getString(2131951759), getString(2131951916)),
						dialogTitle = getString(2131952326)) { onHeightUnitSelected(txtHeightUnit, it) }
		}

		/**
		 * Clears the height error and restores the normal backgrounds on both height fields before
		 * converting, so an error from the old unit does not carry over.
		 */
		private fun onHeightUnitSelected(
				txtHeightUnit: MaterialTextView,
				it: Int,
		) {
				binding.txtHeightError.visibility = View.GONE
				binding.etHeightFeet.setBackgroundResource(2131230857)
				binding.etHeightCM.setBackgroundResource(2131230857)
				when (it) {
						0 -> switchHeightToCm(txtHeightUnit)
						1 -> switchHeightToFeet(txtHeightUnit)
				}
		}

		/**
		 * Reads the digits of the feet field: the first digit is feet and the rest are inches. For
		 * example, 5'11" gives digits "511", so 5 ft 11 in is 71 in and 180.34 cm, written as
		 * "180"; "5'" gives 5 ft 0 in, written as "152". The feet field is then emptied and
		 * hidden.
		 */
		private fun switchHeightToCm(txtHeightUnit: MaterialTextView) {
				updateFieldChanged(initialHeightUnit, getString(2131951759))
				txtHeightUnit.text = getString(2131951759)
				if (binding.etHeightFeet.text.isNotEmpty()) {
						val digits = binding.etHeightFeet.text.toString().filter { it.isDigit() }
						val (feet, inches) = when (digits.length) {
								1 -> Pair(digits[0].digitToInt(), 0)
								2 -> Pair(digits[0].digitToInt(), digits[1].digitToInt())
								else -> Pair(digits[0].digitToInt(), digits.substring(1).toInt())
						}
						binding.etHeightCM.setText(toCentimeters(feet, inches))
				}
				binding.etHeightFeet.setText("")
				binding.etHeightFeet.visibility = View.GONE
				binding.etHeightCM.visibility = View.VISIBLE
		}

		/**
		 * Text that is not a number converts as 0 cm and shows 0'0"; the centimetre field is then
		 * emptied and hidden.
		 */
		private fun switchHeightToFeet(txtHeightUnit: MaterialTextView) {
				updateFieldChanged(initialHeightUnit, getString(2131951916))
				txtHeightUnit.text = getString(2131951916)
				if (binding.etHeightCM.text.isNotEmpty()) {
						val cm = binding.etHeightCM.text.toString().toIntOrNull() ?: 0

						binding.etHeightFeet.setText(formatFeetInches(cm))
				}
				binding.etHeightCM.setText("")
				binding.etHeightFeet.visibility = View.VISIBLE
				binding.etHeightCM.visibility = View.GONE
		}

		/**
		 * Chooses a default unit only while the weight field is empty, so a value already typed is
		 * never converted by a country change.
		 */
		private fun onWeightChanged() {
				if (binding.etWeight.text.isNullOrBlank()) {
						if (imperialCountries.contains(countryCode)) {
								selectPoundsUnit()
						} else {
								selectKgUnit()
						}
				}
		}

		private fun selectKgUnit() {
				applyWeightUnit(getString(2131951994), 3, true) { poundsToKg(it) }
		}

		private fun selectPoundsUnit() {
				applyWeightUnit(getString(2131952257), 4, false) { kgToPounds(it) }
		}

		/**
		 * Installs the new filter before writing the converted value, because setText also passes
		 * through input filters and the value must be checked against the new unit's maximum.
		 * current.toInt() depends on that filter allowing only digits. For example, 200 with the
		 * pound converter gives 441.
		 */
		private fun applyWeightUnit(unitText: String, newUnitType: Int, kgSelected: Boolean, converter: (Int) -> Int) {
				binding.txtWeightUnit.text = unitText
				gender = newUnitType
				useKg = kgSelected
				updateWeightFilter()

				val current = binding.etWeight.text.toString()
				if (current.isNotEmpty()) {
						val converted = converter(current.toInt())
						binding.etWeight.setText("$converted")
						binding.etWeight.setSelection(binding.etWeight.text.length)
				}
		}

		private fun updateNameField() {
				updateFieldChanged(profile.userName!!, binding.etName.text.toString())
				binding.tvErrorName.visibility = View.GONE
				binding.llName.setBackgroundResource(2131230857)
		}

		/**
		 * The filter only keeps values within 1..max, so low values such as 15 kg are still typed;
		 * this check marks them with a unit-specific error, and onSaveClicked reads that error's
		 * visibility to block the save.
		 */
		private fun validateWeightInput() {
				val minWeight = if (useKg) 20 else 40
				val maxWeight = if (useKg) 295 else 650
				val text = binding.etWeight.text.toString()
				val value = text.toIntOrNull()
				if (text.isEmpty() || value in minWeight..maxWeight) {
						binding.tvErrorWeight.visibility = View.GONE
						binding.etWeight.setBackgroundResource(2131230857)
				} else {
						binding.tvErrorWeight.text = if (useKg) getString(2131952243) else getString(2131952244)
						binding.tvErrorWeight.visibility = View.VISIBLE
						binding.etWeight.setBackgroundResource(2131230859)
				}
		}

		/**
		 * An empty or whitespace-only number passes; anything else is validated for the current
		 * countryCode, and only the Boolean part of the returned pair is used.
		 */
		private fun validatePhone(): Boolean {
				val input = if (binding.etPhoneNumber.text.toString().trim().isEmpty()) {
						""
				} else {
						binding.etPhoneNumber.text.toString()
				}

				return if (input.isNotEmpty()) {
						PhoneNumberValidation.validatePhoneNumber(input, countryCode).first
				} else true
		}

		/**
		 * Accepts an empty field or a whole number from 61 to 302; text that is not a number gives
		 * null, which fails the range test.
		 */
		private fun isHeightValid(editText: EditText): Boolean {
				val text = editText.text.toString()
				return text.isEmpty() || text.toIntOrNull() in 61..302
		}

		/**
		 * Below 61 shows the error; above 302 removes the last character, so the field falls back
		 * to its previous digits; inside the range the error is cleared. The blank check comes
		 * first because input.toInt() would throw on an empty string.
		 */
		private fun validateHeightInput(editable: Editable?) {
				val input = editable.toString()
				if (input.isBlank()) {
						binding.txtHeightError.visibility = View.GONE
						binding.etHeightFeet.setBackgroundResource(2131230857)
						binding.etHeightCM.setBackgroundResource(2131230857)
						return
				}
				val value = input.toInt()
				if (value < 61) {
						binding.txtHeightError.text = getString(2131952235)
						binding.txtHeightError.visibility = View.VISIBLE
						binding.etHeightCM.setBackgroundResource(2131230859)
				} else if (value > 302) {
						editable!!.delete(input.length - 1, input.length)
				} else {
						binding.txtHeightError.visibility = View.GONE
						binding.etHeightFeet.setBackgroundResource(2131230857)
						binding.etHeightCM.setBackgroundResource(2131230857)
				}
		}

		/**
		 * Keeps the insurance id field enabled only while a company name is present.
		 */
		private fun updateInsuranceIdButton(editable: Editable?) {
				if (!editable.isNullOrEmpty() && editable.length > 0) {
						binding.txtInsuranceId.isEnabled = true
						binding.txtInsuranceId.setBackgroundResource(2131230857)
				} else {
						binding.txtInsuranceId.isEnabled = false
						binding.txtInsuranceId.setBackgroundResource(2131230858)
				}
		}

		/**
		 * Confirming closes without saving; cancelling clicks Save instead, so the edits go
		 * through the same validation as a normal save.
		 */
		private fun showDiscardDialog() {
				ConfirmDialog(
						this,
						"",
						getString(2131952434),
						getString(2131952438),
						getString(2131952158),
						object : ConfirmDialog.ConfirmDialogListener {
								override fun onConfirm() {
										lifecycleScope.launch(CoroutineDispatchers.io()) {
												finishScreenRoutine()
										}
								}

								override fun onCancel() {
										binding.btnSave.performClick()
								}
						}
				).show()
		}

		/**
		 * On Android 13 and later the system photo picker needs no permission. Older versions need
		 * READ_EXTERNAL_STORAGE: the library dialog opens if it is granted, otherwise a request is
		 * made whose grant comes back through onRequestPermissionsResult to
		 * onAllPermissionsGranted.
		 */
		private fun requestGalleryPermission() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						photoPickerLauncher.launch(
								PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
						)
				} else if (PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
						showPermissionDialog()
				} else {
						PermissionDialogs.requestStoragePermission(this, this)
				}
		}

		/**
		 * The chosen image comes back through onPhotosSelected.
		 */
		private fun showPermissionDialog() {
				PhotoPickerDialog.newInstance(false, false, 1, 2132017451)
						.show(supportFragmentManager, "YOUR_TAG")
		}

		/**
		 * Lists the kilogram and pound labels; the pick goes to onGenderSelected, which switches
		 * the weight unit.
		 */
		private fun showGenderPicker() {
				DialogHelper.showBottomSheetList(this,
						items = arrayListOf(getString(2131951994), getString(2131952257)),
						dialogTitle = getString(2131952334)) { onGenderSelected(it) }
		}

		/**
		 * Compares the chosen label with the label for the stored weightUnitType before switching
		 * units.
		 */
		private fun onGenderSelected(it: Int) {
				if (it == 0) {
						updateFieldChanged(getGenderLabel(), getString(2131951994))
						selectKgUnit()
				} else if (it == 1) {
						updateFieldChanged(getGenderLabel(), getString(2131952257))
						selectPoundsUnit()
				}
		}

		/**
		 * Types 1 and 3 map to the kilogram label and types 2 and 4 to the pound label; any other
		 * value gives "".
		 */
		private fun getGenderLabel(): String = when (profile.weightUnitType) {
				1, 3 -> getString(2131951994)
				2, 4 -> getString(2131952257)
				else -> ""
		}

		/**
		 * The third option is offered only while photoPath is set, so index 2 can be reached only
		 * when there is a photo to remove.
		 */
		private fun showPhotoSourcePicker() {
				val options = if (photoPath == null) arrayListOf(getString(2131951756), getString(2131952378)) else arrayListOf(getString(2131951756), getString(2131952378), getString(2131952282))
				DialogHelper.showBottomSheetList(this, items = options,
						dialogTitle = getString(if (photoPath == null) 2131952341 else 2131952407)) { onPhotoOptionSelected(it) }
		}

		/**
		 * Index 1 sets AppSettings.soundEnabled, then opens the camera directly if the permission
		 * is already held or asks for it otherwise.
		 */
		private fun onPhotoOptionSelected(it: Int) {
				when (it) {
						0 -> requestGalleryPermission()
						1 -> {
								AppSettings.soundEnabled = true
								if (PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
										openCamera()
								} else {
										PermissionDialogs.requestCameraPermission(this, this)
								}
						}

						2 -> onPhotoRemoved()
				}
		}

		/**
		 * The avatar shows the default image at once, and photoSelected makes the next save store
		 * a null picture.
		 */
		private fun onPhotoRemoved() {
				loadDefaultAvatar()
				photoSelected = true
				hasChanges = true
				ReminderUtils.showToast(this, getString(2131952271))
		}

		private fun onHeightUnitClicked() {
				binding.txtHeightError.visibility = View.GONE
				binding.etHeightFeet.setBackgroundResource(2131230857)
				binding.etHeightCM.setBackgroundResource(2131230857)
				val txtHeightUnit = binding.txtHeightUnit
				showHeightUnitPicker(txtHeightUnit)
		}

		/**
		 * Hides the keyboard first, then either asks about the unsaved edits or closes the screen.
		 */
		private fun handleBack() {
				AndroidUtils.hideKeyboard(this)
				if (hasChanges) {
						showDiscardDialog()
				} else {
						finish()
				}
		}

		/**
		 * Computes all checks before showing any error, so every invalid field is marked on the
		 * same tap. Weight is judged by the error that validateWeightInput left visible, and
		 * height is checked only on the centimetre field.
		 */
		private fun onSaveClicked() {
				val isNameValid = binding.etName.text.toString().trim().isNotEmpty()
				val isPhoneValid = validatePhone()
				val hasWeightError = binding.tvErrorWeight.visibility == View.VISIBLE
				val isHeightValid = isHeightValid(binding.etHeightCM)

				binding.tvErrorName.visibility = View.GONE
				if (!isNameValid) {
						binding.llName.setBackgroundResource(2131230859)
						binding.tvErrorName.visibility = View.VISIBLE
				}

				binding.tvErrorPhone.visibility = View.GONE
				if (!isPhoneValid) {
						binding.llPhoneNumber.setBackgroundResource(2131230859)
						binding.tvErrorPhone.visibility = View.VISIBLE
				}

				if (isNameValid && isPhoneValid && !hasWeightError && isHeightValid) {
						saveRecord()
				}
		}

		/**
		 * Runs on the main dispatcher and first joins any compression still running. With no
		 * stored row, the record is inserted, and a removed photo is saved as null. With a stored
		 * row, a picture that was neither replaced nor removed is reloaded from the database so
		 * the update does not blank it.
		 */
		private fun saveRecord() {
				AndroidUtils.hideKeyboard(this)
				lifecycleScope.launch(CoroutineDispatchers.main()) {
						compressJob?.join()
						val count = withContext(CoroutineDispatchers.io()) {
								readDatabaseRecords()
						}
						if (count < 1) {
								if (photoSelected) {
										profileImage = null
								}
								saveOrUpdateData(false)
						} else {
								if (profileImage == null && !photoSelected) {
										// Keep the stored photo when it was neither replaced nor removed
										profileImage = readDatabaseItems()[0].userProfilePic
								} else if (photoSelected) {
										profileImage = null
								}
								saveOrUpdateData(true)
						}
				}
		}

		/**
		 * Uses the centimetre text when present; otherwise it splits the feet field on the
		 * apostrophe, so 5'7" becomes ["5", "7\""] and is stored as "5.7", and "5'" becomes "5.0".
		 * The unit type is then derived from the label, 3 for kilograms and 4 otherwise, before
		 * the record is built.
		 */
		private fun saveOrUpdateData(isUpdate: Boolean) {
				val height = if (binding.etHeightCM.text.isEmpty()) {
						val feetText = binding.etHeightFeet.text.toString().trim()
						if (feetText.isNotEmpty()) {
								// Feet/inches are stored as "feet.inches"
								val parts = feetText.split("'")
								val feet = parts.getOrNull(0)?.toIntOrNull() ?: 0
								val inches = parts.getOrNull(1)?.replace("\"", "")?.toIntOrNull() ?: 0
								"$feet.$inches"
						} else {
								""
						}
				} else {
						binding.etHeightCM.text.toString().trim()
				}
				heightCm = height
				Log.d("MyInformationScreen", "saveOrUpdateData: $height")
				gender = if (binding.txtWeightUnit.text.toString().equals(getString(2131951994), ignoreCase = true)) 3 else 4
				saveRecordToDb(isUpdate)
		}

		/**
		 * Capitalizes the first letter of each space-separated word and adds a space after every
		 * word, so the stored name ends in a space, which showSavedProfile trims when loading. The
		 * phone is stored as "CODE:number" for populatePhoneFields to split, and the fixed id 1
		 * keeps a single profile row.
		 */
		private fun saveRecordToDb(isUpdate: Boolean) {
				val words = binding.etName.text.toString().trim().split(" ").toMutableList()
				var name = ""
				if (binding.etName.text.toString().isNotEmpty()) {
						for (word in words) {
								val capitalized = word.replaceFirstChar {
										if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
								}
								name = name + capitalized + " "
						}
				}
				val weightText = if (binding.etWeight.text.toString().isNotEmpty() || binding.etWeight.text.toString().trim() != "") binding.etWeight.text.toString() else ""
				val phoneNumber = "$countryCode:" + "${binding.etPhoneNumber.text}"
				val myInformation = UserProfile(
						1,
						name,
						profileImage,
						phoneNumber,
						birthDateMillis,
						binding.txtGender.text.toString(),
						binding.txtBloodGroup.text.toString(),
						weightText,
						heightCm,
						binding.txtInsuranceCompanyName.text.toString(),
						binding.txtInsuranceId.text.toString(),
						gender
				)

				lifecycleScope.launch(CoroutineDispatchers.io()) {
						saveOrDeleteRecord(!isUpdate, myInformation)
				}
		}

		/**
		 * Uses only the first selection and expects it to be a Uri, then sends it to
		 * CameraEditActivity like a gallery pick.
		 */
		override fun onPhotosSelected(o: ArrayList<Any?>) {
				AppSettings.musicEnabled = true
				AppSettings.selectedImage = ReminderUtils.getPathFromUri(this, o[0] as Uri)
				cameraLauncher.launch(Intent(this, CameraEditActivity::class.java))
		}

		override fun onPickerDismissed() {
		}

		/**
		 * A null or empty string leaves the current avatar; decoding runs on the IO dispatcher in
		 * its own CoroutineScope rather than lifecycleScope.
		 */
		private fun loadPhotoFromBase64(base64Image: String?) {
				if (base64Image != null && !base64Image.equals("", ignoreCase = true)) {
						CoroutineScope(CoroutineDispatchers.io()).launch {
								decodeBase64Image(base64Image)
						}
				}
		}

		/**
		 * Clearing photoPath hides the remove option; the drawable is loaded on a plain thread and
		 * set on the UI thread.
		 */
		private fun loadDefaultAvatar() {
				photoPath = null
				Thread {
						val drawable = ContextCompat.getDrawable(this, 2131231453)
						runOnUiThread { binding.ivAvatar.setImageDrawable(drawable) }
				}.start()
		}

		/**
		 * The id field is enabled only when the stored company name is non-empty, the same rule
		 * that updateInsuranceIdButton applies while typing.
		 */
		private fun bindInsurance(myInformationDatabasePojo: UserProfile) {
				if (myInformationDatabasePojo.medicalInsurance!!.isNotEmpty()) {
						binding.txtInsuranceId.isEnabled = true
						binding.txtInsuranceId.setBackgroundResource(2131230857)
				} else {
						binding.txtInsuranceId.isEnabled = false
						binding.txtInsuranceId.setBackgroundResource(2131230858)
				}
				profile.medicalInsuranceId = myInformationDatabasePojo.medicalInsuranceId!!
				binding.txtInsuranceId.setText(myInformationDatabasePojo.medicalInsuranceId)
		}

		/**
		 * Switches the unit label and the weight filter on the main thread before
		 * MyInformationScreenSaveCoroutine runs, so any weight it writes is filtered against the
		 * matching maximum.
		 */
		private fun applySavedWeightUnit(myInformationDatabasePojo: UserProfile) {
				lifecycleScope.launch(CoroutineDispatchers.io()) {
						val isKg = myInformationDatabasePojo.weightUnitType == 1 || myInformationDatabasePojo.weightUnitType == 3
						withContext(CoroutineDispatchers.main()) {
								useKg = isKg
								binding.txtWeightUnit.text = getString(if (isKg) 2131951994 else 2131952257)
								updateWeightFilter()
						}
						// Shows the stored weight without the unit text older versions kept after it
						MyInformationScreenSaveCoroutine(myInformationDatabasePojo, this@MyInformationScreen)(this)
				}
		}

		/**
		 * For example, "US:5551234" sets countryCode to "US" and the national number to "5551234";
		 * a value with no colon is used whole and leaves countryCode as it was. The flag and text
		 * are set in post, after the dropdown has been laid out.
		 */
		private fun populatePhoneFields(myInformationDatabasePojo: UserProfile) {
				phoneParts = myInformationDatabasePojo.userPhoneNumber.toString().split(":")
				if (phoneParts!!.size != 1) {
						countryCode = phoneParts!![0]
				}
				val nationalNumber = if (phoneParts!!.size == 1) myInformationDatabasePojo.userPhoneNumber.toString() else phoneParts!![1]
				profile.userPhoneNumber = nationalNumber
				binding.countryDropdown.post {
						setCountryFlag(nationalNumber)
				}
				binding.etPhoneNumber.filters = if (binding.etPhoneNumber.text.toString().isNotEmpty()) {
						arrayOf<InputFilter>(InputFilter.LengthFilter(binding.etPhoneNumber.text.toString().length))
				} else {
						arrayOf()
				}
		}

		/**
		 * Sets the flag before the number so the dropdown shows the country that matches the text.
		 */
		private fun setCountryFlag(nationalNumber: String) {
				binding.countryDropdown.setFlagAndCountryCode(countryCode)
				binding.etPhoneNumber.setText(nationalNumber)
		}

		/**
		 * A height containing "." is read as "feet.inches", so "5.7" shows as 5'7", and inches
		 * outside 0..11 show as 0; anything else is treated as centimetres. The callback sets the
		 * baseline before setText, so the height watchers see no difference and do not raise
		 * hasChanges.
		 */
		private fun showHeight(height: String, callback: (String) -> Unit) {
				if (height.contains(".")) {
						val parts = height.split(".")
						val feet = parts[0]
						val inches = parts.getOrNull(1)?.toIntOrNull() ?: 0
						val formatted = "$feet'${if (inches < 0 || inches >= 12) 0 else inches}\""
						binding.etHeightFeet.visibility = View.VISIBLE
						binding.etHeightCM.visibility = View.GONE
						callback(formatted)
						binding.etHeightFeet.setText(formatted)
						binding.txtHeightUnit.text = getString(2131951916)
				} else {
						binding.etHeightCM.visibility = View.VISIBLE
						binding.etHeightFeet.visibility = View.GONE
						callback(height)
						binding.etHeightCM.setText(height)
						binding.txtHeightUnit.text = getString(2131951759)
				}
		}

		/**
		 * Uses only the first stored row. Each baseline field in `profile` is assigned before the
		 * matching setText, so the watchers triggered by filling the form compare equal values.
		 */
		private fun showSavedProfile() {
				lifecycleScope.launch(CoroutineDispatchers.main()) {
						val list = withContext(CoroutineDispatchers.io()) {
								readDatabaseItems()
						}
						if (list.isEmpty()) {
								return@launch
						}
						val savedProfile = list[0]
						val name = savedProfile.userName
						birthDateMillis = savedProfile.dateOfBirth
						val height = savedProfile.height
						profile.userName = name!!.trim()
						binding.etName.setText(name.trim())
						populatePhoneFields(savedProfile)
						profile.bloodGroup = savedProfile.bloodGroup!!
						binding.txtBloodGroup.setText(savedProfile.bloodGroup)
						if (birthDateMillis != 0L) {
								profile.dateOfBirth = savedProfile.dateOfBirth
								binding.txtBirthDate.setText(TimeFormatter.formatDate(savedProfile.dateOfBirth, this@MyInformationScreen))
						} else {
								binding.txtBirthDate.setText("")
						}
						profile.medicalInsurance = savedProfile.medicalInsurance!!
						binding.txtInsuranceCompanyName.setText(savedProfile.medicalInsurance)
						bindInsurance(savedProfile)
						profile.gender = savedProfile.gender!!
						binding.txtGender.setText(savedProfile.gender)
						profile.weight = savedProfile.weight!!
						binding.etWeight.setText(savedProfile.weight)
						profile.weightUnitType = savedProfile.weightUnitType
						applySavedWeightUnit(savedProfile)
						if (savedProfile.userProfilePic != null && savedProfile.userProfilePic != "") {
								photoPath = savedProfile.userProfilePic
								loadPhotoFromBase64(photoPath)
						} else {
								loadDefaultAvatar()
						}
						if (height != null) {
								showHeight(height) { profile.height = it }
						}
				}
		}

		/**
		 * Besides storing the new country and clearing the phone error, this lets an empty weight
		 * field switch to that country's default unit.
		 */
		private fun onCountrySelected(countryCode: String) {
				this.countryCode = countryCode
				binding.countryDropdown.setFlagAndCountryCode(countryCode)
				binding.tvErrorPhone.visibility = View.GONE
				binding.llPhoneNumber.setBackgroundResource(2131230857)
				onWeightChanged()
		}

		/**
		 * Posts to the UI thread so callers may come from any thread, and does nothing once the
		 * activity is finishing.
		 */
		override fun setCountryNameCode(countryCode: String) {
				if (!isFinishing) {
						runOnUiThread { onCountrySelected(countryCode) }
				}
		}

		/**
		 * Counts stored rows on IO. When rows exist, it shows them and reapplies the weight
		 * filter; otherwise it picks a default weight unit and offers a phone-number hint if the
		 * field is empty.
		 */
		private fun loadProfile() {
				lifecycleScope.launch(CoroutineDispatchers.main()) {
						val count = withContext(CoroutineDispatchers.io()) {
								readDatabaseEntries()
						}
						if (count > 0) {
								showSavedProfile()
								updateWeightFilter()
						} else {
								onWeightChanged()
								val text = binding.etPhoneNumber.text
								if (text.isNullOrEmpty() && phoneNumber.isEmpty()) {
										requestPhoneHint()
								}
						}
						hasChanges = false
				}
		}

		/**
		 * Reads countryCode from the dropdown before the phone field is set up, then installs the
		 * 1..302 range filter on the centimetre field and starts loading before listeners are
		 * attached.
		 */
		private fun initScreen() {
				countryCode = binding.countryDropdown.getISOCode()

				PhoneNumberValidation.setUpPhoneNumberField(this, this)
				genderLabel = getString(2131951994)
				binding.etHeightCM.filters = arrayOf<InputFilter>(LengthRangeFilter(1, 302))

				loadProfile()
				setupClickListeners()
				setupInputListeners()
		}

		private fun setupInputListeners() {
				watchNameField()
				watchWeightField()
				watchHeightTextField()
				watchHeightField()
				watchInsuranceNameField()
				watchInsuranceIdField()
		}

		private fun watchNameField() {
				TextWatchers.addTextChangeCallback(binding.etName, object : TextWatchers.TextChangeCallback() {
						override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
								updateNameField()
						}
				})
		}

		private fun watchWeightField() {
				TextWatchers.addTextChangeCallback(binding.etWeight, object : TextWatchers.TextChangeCallback() {
						override fun onAfterTextChanged(editable: Editable?) {
								onWeightTextChanged()
						}
				})
		}

		/**
		 * Compares with the stored weight, then updates the range error.
		 */
		private fun onWeightTextChanged() {
				updateFieldChanged(profile.weight!!, binding.etWeight.text.toString())
				validateWeightInput()
		}

		/**
		 * Checks for a change against the stored height, then applies the range rules of
		 * validateHeightInput.
		 */
		private fun watchHeightField() {
				TextWatchers.addTextChangeCallback(binding.etHeightCM, object : TextWatchers.TextChangeCallback() {
						override fun onAfterTextChanged(editable: Editable?) {
								updateFieldChanged(profile.height!!, binding.etHeightCM.text.toString())
								validateHeightInput(editable)
						}
				})
		}

		/**
		 * Formats the feet field as the user types, into patterns such as 5' or 5'11".
		 * isFormatting stops the setText calls made here from formatting again when they re-enter
		 * afterTextChanged, and previousText, captured in beforeTextChanged, lets a deletion be
		 * told apart from typing.
		 */
		private fun watchHeightTextField() {
				binding.etHeightFeet.addTextChangedListener(object : TextWatcher {
						private var isFormatting = false
						private var previousText = ""

						// Handles deleting the quote marks of the feet/inches format
						private fun handleDeletion(input: String, digits: String): Boolean {
								val previous = previousText
								// Going from "5'" to "5" or "'" means the apostrophe or the digit
								// was deleted, so the field is cleared instead of being
								// reformatted back to "5'".
								val wasFeetOnly = Regex("\\d'").matches(previous)
								var handled = true
								if (wasFeetOnly && (Regex("\\d").matches(input) || Regex("'").matches(input))) {
										binding.etHeightFeet.setText("")
										binding.txtHeightError.visibility = View.GONE
										binding.etHeightFeet.setBackgroundResource(2131230857)
								} else if (Regex("\\d'\\d\"").matches(previousText) && (Regex("\\d'\\d").matches(input) || Regex("\\d'\"").matches(input))) {
										val text = "${digits[0]}'"
										binding.etHeightFeet.setText(text)
										binding.etHeightFeet.setSelection(text.length)
										binding.txtHeightError.visibility = View.GONE
										binding.etHeightFeet.setBackgroundResource(2131230857)
								} else if (Regex("\\d'\\d{2}\"").matches(previousText) && Regex("\\d'\\d{2}").matches(input)) {
										val text = "${digits[0]}'${digits[1]}\""
										binding.etHeightFeet.setText(text)
										binding.etHeightFeet.setSelection(text.length)
										binding.txtHeightError.visibility = View.GONE
										binding.etHeightFeet.setBackgroundResource(2131230857)
								} else {
										handled = false
								}
								return handled
						}

						private fun formatInput(editable: Editable?) {
								if (isFormatting) {
										return
								}
								isFormatting = true
								val rawInput = editable.toString()
								val digitsOnly = rawInput.filter { it.isDigit() }
								if (handleDeletion(rawInput, digitsOnly)) {
										isFormatting = false
										return
								}
								applyFormat(digitsOnly)
								isFormatting = false
						}

						// The first digit is feet and must be at least 2. For example, "5" becomes
						// 5', "57" becomes 5'7", and "511" becomes 5'11". An extra digit that
						// makes the inches 12 or more keeps only the newest digit: typing 1 after
						// 5'7" gives "571", 71 is out of range, so the result is 5'1".
						private fun applyFormat(digits: String) {
								if (digits.isEmpty()) {
										binding.txtHeightError.visibility = View.GONE
										binding.etHeightFeet.setBackgroundResource(2131230857)
										return
								}
								val feet = digits[0].digitToIntOrNull() ?: return
								// A first digit of 0 or 1 empties the field and shows the height
								// error.
								if (feet < 2) {
										binding.etHeightFeet.setText("")
										binding.txtHeightError.visibility = View.VISIBLE
										binding.txtHeightError.text = getString(2131952238)
										binding.etHeightFeet.setBackgroundResource(2131230859)
										return
								}
								val formatted = when (digits.length) {
										1 -> "$feet'"
										2 -> {
												val inches = digits[1].digitToIntOrNull() ?: return
												"$feet'$inches\""
										}
										else -> {
												val inches = digits.substring(1).toIntOrNull() ?: return
												if (inches >= 0 && inches < 12) {
														"$feet'$inches\""
												} else {
														val lastInches = digits[2].digitToIntOrNull() ?: return
														"$feet'$lastInches\""
												}
										}
								}
								binding.etHeightFeet.setText(formatted)
								binding.etHeightFeet.setSelection(formatted.length)
								binding.txtHeightError.visibility = View.GONE
								binding.etHeightFeet.setBackgroundResource(2131230857)
						}

						override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
								previousText = s.toString()
						}

						override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

						// Formats first, so the change check compares the final formatted text
						// with the stored height.
						override fun afterTextChanged(s: Editable?) {
								formatInput(s)
								updateFieldChanged(profile.height!!, binding.etHeightFeet.text.toString())
						}
				})
		}

		/**
		 * Besides checking for a change, this enables or disables the id field to follow the
		 * company name.
		 */
		private fun watchInsuranceNameField() {
				TextWatchers.addTextChangeCallback(binding.txtInsuranceCompanyName, object : TextWatchers.TextChangeCallback() {
						override fun onAfterTextChanged(editable: Editable?) {
								updateFieldChanged(profile.medicalInsurance!!, binding.txtInsuranceCompanyName.text.toString())
								updateInsuranceIdButton(editable)
						}
				})
		}

		private fun watchInsuranceIdField() {
				TextWatchers.addTextChangeCallback(binding.txtInsuranceId, object : TextWatchers.TextChangeCallback() {
						override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
								updateFieldChanged(profile.medicalInsuranceId!!, binding.txtInsuranceId.text.toString())
						}
				})
		}

		/**
		 * txtGender opens the two-item list from showRelationPicker, while txtWeightUnit opens the
		 * unit list from showGenderPicker.
		 */
		private fun setupClickListeners() {
				binding.toolbar.setNavigationOnClickListener { handleBack() }
				binding.btnSave.setOnClickListener { onSaveClicked() }
				binding.txtBloodGroup.setOnClickListener { showBloodGroupPicker() }
				binding.txtBirthDate.setOnClickListener { showBirthDatePicker() }
				binding.txtGender.setOnClickListener { showRelationPicker() }
				binding.ivAvatar.setOnClickListener { showPhotoSourcePicker() }
				binding.txtWeightUnit.setOnClickListener { showGenderPicker() }
				binding.txtHeightUnit.setOnClickListener { onHeightUnitClicked() }
		}

		/**
		 * Shows a different explanation dialog for camera and storage; other permissions are
		 * ignored.
		 */
		override fun onPermissionPermanentlyDenied(permission: String) {
				if (permission == Manifest.permission.CAMERA) {
						PermissionDialogs.showSubtitleDialogOne(this, getString(2131952422))
				} else if (permission == Manifest.permission.READ_EXTERNAL_STORAGE) {
						PermissionDialogs.showSubtitleDialogTwo(this, getString(2131952079))
				}
		}

		override fun onPermissionDenied(permission: String) {
				if (permission == Manifest.permission.CAMERA) {
						PermissionDialogs.showCameraPermissionDialog(this, getString(2131952422), this)
				} else if (permission == Manifest.permission.READ_EXTERNAL_STORAGE) {
						PermissionDialogs.showStoragePermissionDialog(this, getString(2131952080), this)
				}
		}

		/**
		 * AppSettings.message holds the first permission of the last result, so it decides whether
		 * the camera or the photo dialog opens.
		 */
		override fun onAllPermissionsGranted() {
				val permission = AppSettings.message
				if (permission == Manifest.permission.CAMERA) {
						openCamera()
				} else if (permission == Manifest.permission.READ_EXTERNAL_STORAGE) {
						showPermissionDialog()
				}
		}

		override fun getPhoneNumberField(): EditText {
				return binding.etPhoneNumber
		}

		override fun onPhoneFieldCleared() {
				binding.tvErrorPhone.visibility = View.GONE
				binding.llPhoneNumber.setBackgroundResource(2131230857)
		}

		override fun onInvalidNumber() {
				binding.llPhoneNumber.setBackgroundResource(2131230859)
				binding.tvErrorPhone.visibility = View.VISIBLE
		}

		override fun getCountryDropdown(): CountryDropdown {
				return binding.countryDropdown
		}

		/**
		 * The binding, preferences and database must exist before initScreen, because loading and
		 * the listeners use them. The back callback sends system back presses through handleBack
		 * so unsaved edits are caught.
		 */
		override fun onCreate(savedInstanceState: Bundle?) {
				super.onCreate(savedInstanceState)

				binding = ProfileFormBinding.inflate(layoutInflater)
				setContentView(binding.root)
				encryptedPrefs = (applicationContext as MyApplication).prefs_!!
				medicalRoomDB = SelneRexRoomDB.getInstance(this)
				initScreen()
				binding.root.requestFocus()
				onBackPressedDispatcher
						.addCallback(
								object : OnBackPressedCallback(true) {
										override fun handleOnBackPressed() {
												handleBack()
										}
								}
						)
		}

		override fun onDestroy() {
				super.onDestroy()
				LoadingDialog.dismiss()
		}

		override fun onRequestPermissionsResult(
				requestCode: Int,
				permissions: Array<String>,
				grantResults: IntArray
		) {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults)
				// AppSettings.message tells onAllPermissionsGranted whether to open the
				// camera or the gallery. Only the first permission of the request is recorded.
				if (grantResults.isEmpty() || permissions.isEmpty()) return
				AppSettings.message = permissions[0]
				PermissionHelper.handlePermissionResult(
						this,
						requestCode,
						permissions,
						grantResults,
						this
				)
		}

		/**
		 * Any length change clears the phone error, then the field is compared with the stored
		 * national number.
		 */
		override fun onInputCountChanged(length: Int) {
				binding.tvErrorPhone.visibility = View.GONE
				binding.llPhoneNumber.setBackgroundResource(2131230857)
				updateFieldChanged(profile.userPhoneNumber!!, binding.etPhoneNumber.text.toString())
		}

		/**
		 * Row count from doseDao, used by saveRecord to choose insert or update.
		 */
		private suspend fun readDatabaseRecords(): Int {
				val goNext = medicalRoomDB
				val frame = goNext.doseDao.getInformationCount()
				return frame
		}
		private fun finishScreenRoutine(): Unit {
				finish()
		}
		/**
		 * Runs on the IO dispatcher: it encodes the edited bitmap as a JPEG at quality 30 and then
		 * as Base64 with flag 0 (Base64.DEFAULT). photoPath is updated so the remove option
		 * appears, and photoSelected is cleared so this photo is the one saved.
		 */
		private fun compressPhotoRoutine(): Unit {
				val byteArrayOutputStream = ByteArrayOutputStream()
				val bitmap = AppSettings.backgroundBitmap!!
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream)
				val byteArray = byteArrayOutputStream.toByteArray()
				profileImage = Base64.encodeToString(byteArray, 0)
				photoPath = profileImage
				photoSelected = false
		}
		/**
		 * Row count that loadProfile uses to decide between filling the form and setting defaults.
		 */
		private suspend fun readDatabaseEntries(): Int {
				val gotoAlarmActivity = medicalRoomDB
				val information = gotoAlarmActivity.doseDao.getInformationCount()
				return information
		}
		// Inserts a new record or updates the existing one, then closes the screen with RESULT_OK.
		private suspend fun saveOrDeleteRecord(shouldCreate: Boolean, record: UserProfile): Unit {
				if (shouldCreate) {
						val userProfile = medicalRoomDB
						userProfile.doseDao.saveInformation(record)
				} else {
						val userProfile = medicalRoomDB
						userProfile.doseDao.updateInformation(record)
				}
				withContext(CoroutineDispatchers.main()) {
						setResult(Activity.RESULT_OK)
						finish()
				}
		}
		/**
		 * All stored profiles; callers use only the first.
		 */
		private suspend fun readDatabaseItems(): List<UserProfile> {
				val gotoAlarmActivity = medicalRoomDB
				val information = gotoAlarmActivity.doseDao.getAllInformation()
				return information
		}
		/**
		 * BitmapFactory returns null for bytes that are not an image, in which case the avatar is
		 * left unchanged.
		 */
		private suspend fun CoroutineScope.decodeBase64Image(value: String): Unit {
				val byteArray = Base64.decode(value, 0)
				val bitmap = async {
						BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
				}.await()
				withContext(CoroutineDispatchers.main()) {
						if (bitmap != null) {
								binding.ivAvatar.setImageBitmap(bitmap)
						}
				}
		}
		/**
		 * Writes the weight text with the kilogram label; the installed filter's maximum is not
		 * updated here.
		 */
		internal fun showLoadedText(value: String): Unit {
				binding.etWeight.setText(value)
				useKg = true
				binding.txtWeightUnit.setText(getString(2131951994))
		}
		/**
		 * Writes the weight text with the pound label and clears useKg.
		 */
		internal fun showFallbackText(value: String): Unit {
				useKg = false
				binding.etWeight.setText(value)
				binding.txtWeightUnit.setText(getString(2131952257))
		}

		/**
		 * Despite its name, this checks the numeric value of the resulting text, not its length,
		 * and as an inner class it can show or hide the height error. With 1..302, typing "5"
		 * after "30" makes 305, which is rejected and shows the error, while 30 is accepted. Text
		 * that is not a number or is too long for Int is rejected through the
		 * NumberFormatException path.
		 */
		inner class LengthRangeFilter() : InputFilter {
				private var minValue = 0
				private var maxValue = 0

				constructor(minValue: Int, maxValue: Int) : this() {
						this.minValue = minValue
						this.maxValue = maxValue
				}

				override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
						try {
								val before = dest.toString().substring(0, dstart)
								val after = dest.toString().substring(dend)
								val newValue = before + source + after
								// A deletion that empties the field returns "", which keeps the
								// deletion since its source is already empty.
								if (newValue.isEmpty()) return ""
								if (isInRange(minValue, maxValue, newValue.toInt())) {
										binding.txtHeightError.visibility = View.GONE
										binding.etHeightFeet.setBackgroundResource(2131230857)
										binding.etHeightCM.setBackgroundResource(2131230857)
										return null
								} else {
										if (maxValue == 302) {
												binding.txtHeightError.text = getString(2131952235)
										}
										binding.txtHeightError.visibility = View.VISIBLE
										binding.etHeightFeet.setBackgroundResource(2131230859)
										binding.etHeightCM.setBackgroundResource(2131230859)
								}
						} catch (e: NumberFormatException) {
								e.printStackTrace()
						}
						return ""
				}

				/**
				 * Accepts the bounds in either order, so (302, 1) gives the same range as (1,
				 * 302).
				 */
				private fun isInRange(a: Int, b: Int, c: Int): Boolean {
						return if (b > a) {
								c in a..b
						} else {
								c in b..a
						}
				}
		}
}

// ProfileFormBinding names its views after their place in the form; these are the screen's names
// for them.
private val ProfileFormBinding.root get() = rootView
private val ProfileFormBinding.btnSave get() = submitButton
private val ProfileFormBinding.etHeightCM get() = firstEdit
private val ProfileFormBinding.etHeightFeet get() = secondEdit
private val ProfileFormBinding.etName get() = thirdInput
private val ProfileFormBinding.etPhoneNumber get() = fourthInput
private val ProfileFormBinding.etWeight get() = fifthEdit
private val ProfileFormBinding.ivAvatar get() = avatarImage
private val ProfileFormBinding.llPhoneNumber get() = contentLayout
private val ProfileFormBinding.tvErrorName get() = labelTwo
private val ProfileFormBinding.tvErrorPhone get() = labelThree
private val ProfileFormBinding.tvErrorWeight get() = labelFour
private val ProfileFormBinding.txtBirthDate get() = captionOne
private val ProfileFormBinding.txtHeightError get() = captionTwo
private val ProfileFormBinding.txtHeightUnit get() = captionThree
private val ProfileFormBinding.txtInsuranceCompanyName get() = sixthInput
private val ProfileFormBinding.txtInsuranceId get() = seventhInput
/**
 * footnote shows the weight unit label and also opens the unit list when tapped.
 */
private val ProfileFormBinding.txtWeightUnit get() = footnote
