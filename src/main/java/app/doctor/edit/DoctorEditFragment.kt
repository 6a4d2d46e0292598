package app.doctor.edit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.alarm.AppSettings
import app.alarm.PermissionDialogs
import app.alarm.ReminderUtils
import app.alarm.TextWatchers
import app.binding.FragmentDoctorEditBinding
import app.common.AndroidUtils
import app.common.ConfirmDialog
import app.common.CoroutineDispatchers
import app.common.EmailValidator
import app.common.PermissionHelper
import app.common.PermissionHelper.PermissionEventListener
import app.medical.Doctor
import com.example.commoncodelibrary.phonenumberfield.CountryDropdown
import listeners.PhoneNumberListener
import com.example.commoncodelibrary.phonenumberfield.PhoneNumberValidation
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.R
import selnerex.com.selnerex.activities.DoctorsActivity
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

/**
 * Edits the doctor passed in the arguments, or creates a new one when the argument is null. Every
 * edit to the name, email, speciality, address, phone or country sets dataChanged, so the back
 * handler can ask before leaving. The fragment also serves as the phone-field listener and the
 * permission listener for the shared helpers, which call back into it.
 */
@Suppress("DEPRECATION")
class DoctorEditFragment : Fragment(), PhoneNumberListener, PermissionEventListener {

    companion object Factory {
        /**
         * The doctor goes in under "Doctor" and may be null for a new entry. The boolean goes in
         * under "isDoctorListEmptyKey". initViews reads both back.
         */
        fun newInstance(doctor: Doctor?,isEmpty:Boolean): DoctorEditFragment {
            val fragment = DoctorEditFragment()
            val args = Bundle()
            args.putParcelable("Doctor", doctor)
            args.putBoolean("isDoctorListEmptyKey", isEmpty)
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var binding: FragmentDoctorEditBinding
    private var doctor: Doctor? = null
    /**
     * This is set by the text watchers, by phone-length changes after the first one, and by
     * country changes that are not ignored. It is cleared after loading and after a save, and the
     * back handler checks it.
     */
    private var dataChanged = false
    private var firstCountrySelection = true

    /**
     * This ISO region code goes in front of the saved number and is used for validation. It starts
     * from the device locale, then takes the dropdown's code, then the code parsed from the stored
     * number, and after that each code passed to setCountryNameCode.
     */
    @Volatile
    private var countryCode = Locale.getDefault().country
    /**
     * When set, the next setCountryNameCode is not counted as a user edit. It is cleared after that
     * one callback.
     */
    private var ignoreCountryChange = false
    private  var dialog: ConfirmDialog?=null
    /**
     * When this is true and nothing changed, back finishes the whole activity instead of taking
     * the default back action.
     */
    private var isDoctorListEmpty = false
    /**
     * Two saves launched close together run their database work one after the other. For a new
     * doctor, the first save inserts and sets doctor, so the second save sees a non-null doctor
     * and updates it instead of inserting a duplicate.
     */
    private val saveMutex = Mutex()
    // Only inserts assign an id, so a later save of the same new doctor still returns it. An
    // update of a given doctor returns -1 as "doctor_id".
    private var doctorId = -1

    /**
     * This is registered as a property initializer, so the launcher exists before the fragment
     * starts. Every picker result goes to onContactPicked.
     */
    private val contactPickerLauncher = registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onContactPicked(result)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The order matters here. The dropdown code and the ignore flag are set first, then
        // initViews may replace countryCode with the stored number's code, and the back callback
        // is added last.
        binding = FragmentDoctorEditBinding.inflate(layoutInflater, container, false)
        setupCountryDropdown()
        initViews()
        setupBackPressHandler()
        return binding.root
    }

    private fun setupCountryDropdown() {
        // The flag makes the next setCountryNameCode, which comes from setup, leave dataChanged
        // untouched.
        countryCode = binding.countryDropdown.getISOCode()
        ignoreCountryChange = true
    }

    private fun initViews() {
        // The cast throws if the fragment is hosted by any activity other than DoctorsActivity.
        val activity = requireActivity() as DoctorsActivity
        activity.binding.toolbar.title = getString(R.string.edit_doctor)

        PhoneNumberValidation.setUpPhoneNumberField(this, requireActivity())
        // The first onInputCountChanged comes from filling in the stored number, so it is not
        // counted as an edit.
        firstCountrySelection = true

        arguments?.let { bundle ->
            doctor = DoctorsActivity.getDoctorFromBundle(bundle)

            isDoctorListEmpty = bundle.getBoolean("isDoctorListEmptyKey")
            // Numbers saved by this fragment have the form "code:digits". The parsed pair is taken
            // as the country code and the national number, and countryCode is replaced before the
            // dropdown is updated.
            doctor?.let { safeDoctor ->
                val (code, nationalNumber) = ReminderUtils.parsePhoneNumber(
                    safeDoctor.doctorNumber.toString()
                )
                countryCode = code

                with(binding) {
                    etDoctorsName.setText(safeDoctor.doctorName)
                    // This puts the cursor at the end of whatever the phone field holds now. The
                    // stored number is only written later, by the posted applyCountryAndPhone.
                    etDoctorsPhoneNumber.text?.let { editable ->
                        etDoctorsPhoneNumber.setSelection(editable.length)
                    }
                    etDoctorsEmail.setText(safeDoctor.doctorEmail ?: "")
                    etDoctorsSpeciality.setText(safeDoctor.doctorSpeciality ?: "")
                    etDoctorsAddress.setText(safeDoctor.doctorAddress ?: "")

                    // The posted block runs after this method returns. Its setText on the phone
                    // field produces the first onInputCountChanged, which firstCountrySelection
                    // causes to be skipped.
                    countryDropdown.post {
                        applyCountryAndPhone(binding, nationalNumber)
                    }
                }

                // The text watchers are added only at the end of initViews, so the setText calls
                // above never set dataChanged. This keeps a freshly loaded doctor marked as
                // unchanged.
                dataChanged = false
            }

            with(activity) {
                // Inside with(activity), the name binding resolves to the activity's binding, so
                // these are the activity's add and save buttons and not views of this fragment.
                binding.btnAdd.visibility = View.GONE
                binding.btnSave.visibility = View.VISIBLE
                binding.btnSave.setOnClickListener { v -> onSaveClick(v) }
            }
        }

        setupContactButton()

        addTextWatchers()
    }

    private fun setupBackPressHandler() {
        // The callback is tied to the view lifecycle, so it is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, // Lifecycle-aware
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (dataChanged) {
                        showExitDialog()
                    } else if(isDoctorListEmpty){
                        requireActivity().finish()
                    } else{
                        // The callback disables itself before re-dispatching back. Without this,
                        // the dispatcher would call this callback again instead of the next
                        // handler or the default behaviour.
                        this.isEnabled = false // Allow default back
                        (requireActivity() as DoctorsActivity).doctorListEmpty = true
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
        )
    }

    private fun setupContactButton() {
        binding.tilDoctorsName.setEndIconOnClickListener { view ->
            onContactIconClick(view)
        }
    }

    private fun onContactIconClick(view: View) {
        // With READ_CONTACTS granted, the picker opens. Otherwise the permission is requested, and
        // the answer comes back through onPermissionsResult. The keyboard is hidden in both cases.
        if (PermissionHelper.hasPermission(
                requireContext(),
                Manifest.permission.READ_CONTACTS
            )
        ) {
            try {
                launchContactPicker()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            PermissionDialogs.requestContactsPermission(requireActivity(), this)
        }

        AndroidUtils.hideKeyboard(requireActivity())
    }

    @Suppress("DEPRECATION")
    private fun launchContactPicker() {
        val pickContact =
            Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        contactPickerLauncher.launch(pickContact)
    }

    @Suppress("DEPRECATION")
    private fun onContactPicked(result: ActivityResult) {
        // A cancelled pick does nothing. The permission is checked again before the picked contact
        // is read, and if it is missing it is requested instead.
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent? = result.data

            if (PermissionHelper.hasPermission(
                    requireActivity(),
                    Manifest.permission.READ_CONTACTS
                )
            ) {
                if (data != null) {
                    ReminderUtils.fillContactFromIntent(
                    requireActivity(),
                    data,
                    binding.etDoctorsName,
                    binding.etDoctorsPhoneNumber,
                    binding.etDoctorsEmail
                   )
                }
            } else {
                PermissionDialogs.requestContactsPermission(requireActivity(), this)
            }
        }
    }

    private fun onSaveClick(view: View) {
        // Phone validity is computed at click time, with the current countryCode, before the
        // coroutine starts.
        saveOrConfirm(isPhoneValid())
    }

    private fun saveOrConfirm(isPhoneValid: Boolean) {
        lifecycleScope.launch(CoroutineDispatchers.main) {
            // Both checks must pass for a save. Otherwise validateFields marks only the first
            // field that fails.
            val isValidInput = validateInput()

            if (isValidInput && isPhoneValid) {
                saveDoctor()
            } else {
                validateFields(isPhoneValid)
            }
        }
    }
    private  fun showExitDialog() {
        val message = getString(R.string.exit_confirm_msg)

        // The button labels are passed in keep-editing, exit order, matching onConfirm and
        // onCancel below.
        dialog = ConfirmDialog(
            requireContext(),
            "",
            message,
            getString(R.string.keep_editing_btn_msg),
            getString(R.string.exit_btn_msg),
            object :
                ConfirmDialog.ConfirmDialogListener {
                // This clicks the activity's save button, so it runs onSaveClick with full
                // validation. If validation fails, the user stays on the form with the errors
                // shown.
                override fun onConfirm() {
                    (activity as DoctorsActivity).binding.btnSave.performClick()
                }

                // Clearing dataChanged first means the re-dispatched back press skips the dialog
                // and takes the list-empty branch or the default branch.
                override fun onCancel() {
                    // Exit
                    dataChanged = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            })
        dialog?.show()
    }

    /**
     * An empty email counts as valid, and a non-empty one is checked on the default dispatcher.
     * The phone only has to be non-empty here, because its format is checked separately by
     * isPhoneValid. For example, name "Ann" with an empty phone gives false.
     */
    private suspend fun validateInput(): Boolean = withContext(CoroutineDispatchers.main) {
        val name = binding.etDoctorsName.text.toString().trim()
        val phone = binding.etDoctorsPhoneNumber.text.toString().trim()
        val email = binding.etDoctorsEmail.text.toString().trim()
        val isEmailValid = if (email.isEmpty()) true else withContext(CoroutineDispatchers.default) {
            EmailValidator.isValidEmail(email)
        }

        name.isNotEmpty() && phone.isNotEmpty() && isEmailValid
    }

    /**
     * Only one field is flagged per call, checked in the order name, phone, email. For example, an
     * empty name together with an invalid phone shows only the name error. The email branch checks
     * again and clears or shows the email error.
     */
    private fun validateFields(isPhoneValid: Boolean) {
        if (binding.etDoctorsName.text.toString().trim().isEmpty()) {
            with(binding) {
                tvNameError.visibility = View.VISIBLE
                tilDoctorsName.setBackgroundResource(R.drawable.custom_incorrect_edittext)
            }
        } else if (binding.etDoctorsPhoneNumber.text.toString().trim().isEmpty() || !isPhoneValid) {
            with(binding) {
                tvPhoneError.visibility = View.VISIBLE
                tilDoctorsPhoneNumber.setBackgroundResource(R.drawable.custom_incorrect_edittext)
            }
        } else if (binding.etDoctorsEmail.text.toString().trim().isEmpty()) {
            // Email is optional
        } else {
            lifecycleScope.launch(CoroutineDispatchers.main) {
                // Move CPU-intensive or blocking operation off the main thread
                val isEmailValid = withContext(CoroutineDispatchers.default) {
                    EmailValidator.isValidEmail(binding.etDoctorsEmail.text.toString().trim())
                }

                if (isEmailValid) {
                    binding.tvEmailError.visibility = View.GONE
                    binding.tilDoctorsEmail.setBackgroundResource(R.drawable.custom_edittext)

                } else {
                    binding.tvEmailError.visibility = View.VISIBLE
                    binding.tilDoctorsEmail.setBackgroundResource(R.drawable.custom_incorrect_edittext)
                }
            }
        }
    }

    /**
     * All field values are read here, on the calling main thread, before the work moves to the io
     * dispatcher.
     */
    private fun saveDoctor() {
        val db = SelneRexRoomDB.getInstance(requireContext())
        val cleanedName = ReminderUtils.normalizeSpaces(
            binding.etDoctorsName.text.toString().trim()
        )
        // Every non-digit is removed. For example, countryCode "US" with "(555) 123-4567" gives
        // "US:5551234567".
        val cleanedNumber =
            "$countryCode:${binding.etDoctorsPhoneNumber.text.toString().replace("[^0-9]".toRegex(), "")}"
        val cleanedEmail = binding.etDoctorsEmail.text.toString().trim()
        val cleanedAddress =
            binding.etDoctorsAddress.text.toString().trim()
        val cleanedSpeciality =
            binding.etDoctorsSpeciality.text.toString().trim()

        // The viewLifecycleOwner scope cancels this work if the view is destroyed before it
        // finishes.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineDispatchers.io) {
            saveMutex.withLock {
            // This updates the Doctor object in place and writes it. Then the name, number and
            // email are copied into the appointments for that doctor id; speciality and address
            // are not copied there.
            if (doctor != null) {
                doctor?.let {

                    it.doctorName = cleanedName
                    it.doctorNumber = cleanedNumber
                    it.doctorEmail = cleanedEmail
                    it.doctorSpeciality = cleanedSpeciality
                    it.doctorAddress = cleanedAddress
                    val value = db.historyDao.updateDoctor(it)
                    Log.d(
                        "NavIssue",
                        "saveOrUpdateTheDoctorDetails: value after updateDoctor $value"
                    );

                    db.appointmentDao.updateDoctorDetails(
                        it.doctorId, it.doctorName ?: "", it.doctorNumber ?: "",
                        it.doctorEmail ?: ""
                    );
                }
            } else {

                val newDoctor = Doctor(
                    cleanedName,
                    cleanedNumber,
                    cleanedEmail,
                    cleanedSpeciality,
                    cleanedAddress
                )
                // The Long row id is narrowed to Int and stored both in doctorId and on the
                // object. Assigning doctor makes any later save an update.
                val newId = db.historyDao.insertDoctor(newDoctor)
                doctorId = newId.toInt()
                newDoctor.doctorId = doctorId
                doctor = newDoctor
            }
            }

            // Both flags are cleared, so the back press dispatched after the 100 ms delay takes
            // the default branch of the back handler. The result carries doctor_id and the cleaned
            // name.
            withContext(CoroutineDispatchers.main) {
                dataChanged = false
                this@DoctorEditFragment.isDoctorListEmpty = false


                val resultIntent = Intent().apply {
                    putExtra("doctor_id", doctorId)
                    putExtra("doctor_name", cleanedName)
                }
                requireActivity().setResult(Activity.RESULT_OK, resultIntent)
                delay(100)

                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }
    }


    override fun onPhoneFieldCleared() {
        binding.tvPhoneError.visibility = View.GONE
        binding.tilDoctorsPhoneNumber.setBackgroundResource(R.drawable.custom_edittext)
    }

    override fun onInvalidNumber() {
        binding.tvPhoneError.visibility = View.VISIBLE
        binding.tilDoctorsPhoneNumber.setBackgroundResource(R.drawable.custom_incorrect_edittext)
    }

    /**
     * Every length change after the first counts as an edit and clears the phone error styling.
     */
    override fun onInputCountChanged(length: Int) {
        if (!firstCountrySelection) {
            dataChanged = true
        } else {
            firstCountrySelection = false
        }
        binding.tvPhoneError.visibility = View.GONE
        binding.tilDoctorsPhoneNumber.setBackgroundResource(R.drawable.custom_edittext)
    }

    /**
     * This updates the code used by validation and by save, and it counts as an edit unless
     * ignoreCountryChange is set.
     */
    override fun setCountryNameCode(code: String) {
        countryCode = code
        binding.countryDropdown.setFlagAndCountryCode(code)
        if (!ignoreCountryChange) dataChanged = true
        ignoreCountryChange = false
    }

    /**
     * These two getters give the phone-validation helper this fragment's dropdown and phone field.
     */
    override fun getCountryDropdown(): CountryDropdown =
        binding.countryDropdown

    override fun getPhoneNumberField(): EditText =
        binding.etDoctorsPhoneNumber

    /**
     * Applies the country code and phone number to the dropdown and phone field.
     */
    private fun applyCountryAndPhone(binding: FragmentDoctorEditBinding, phoneNumber: String) {
        binding.countryDropdown.setFlagAndCountryCode(countryCode)
        binding.etDoctorsPhoneNumber.setText(phoneNumber)
    }

    /**
     * Adds TextWatchers to handle error clearing and dataChanged flags.
     */
    private fun addTextWatchers() {
        TextWatchers.addTextChangeCallback(
            with(binding) { etDoctorsEmail },
            object : TextWatchers.TextChangeCallback() {
                // Each email edit clears the email error right away. The error can only come back
                // through validateFields.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    with(binding) {
                        tvEmailError.visibility = View.GONE
                        tilDoctorsEmail.setBackgroundResource(R.drawable.custom_edittext)
                    }

                    dataChanged = true
                }
            })

        TextWatchers.addTextChangeCallback(
            with(binding) { etDoctorsName },
            object : TextWatchers.TextChangeCallback() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    with(binding) {
                        tvNameError.visibility = View.GONE
                        tilDoctorsName.setBackgroundResource(R.drawable.custom_edittext)
                    }

                    dataChanged = true
                }
            })
        TextWatchers.addTextChangeCallback(
            with(binding) { etDoctorsSpeciality },
            object : TextWatchers.TextChangeCallback() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    dataChanged = true
                }
            })
        TextWatchers.addTextChangeCallback(
            with(binding) { etDoctorsAddress },
            object : TextWatchers.TextChangeCallback() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    dataChanged = true
                }
            })
    }

    /**
     * Only the first element of the pair returned by validatePhoneNumber is used, checked against
     * the current countryCode.
     */
    private fun isPhoneValid(): Boolean =
        PhoneNumberValidation
            .validatePhoneNumber(binding.etDoctorsPhoneNumber.text.toString(), countryCode).first

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog is dismissed and its reference dropped with the view.
        dialog?.dismiss()
        dialog=null
    }

    fun onPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The permission result is handed to PermissionHelper with this fragment as the listener
        // for the callbacks below.
        PermissionHelper.handlePermissionResult(
            requireActivity(),
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    override fun onAllPermissionsGranted() {
        // The picker opens only when AppSettings.message holds the READ_CONTACTS permission name.
        if (AppSettings.message == Manifest.permission.READ_CONTACTS) launchContactPicker()
    }

    override fun onPermissionPermanentlyDenied(permission: String) {
        // For a permanently denied contacts permission, an info dialog is shown instead of a new
        // request.
        if (permission == Manifest.permission.READ_CONTACTS) PermissionDialogs.showReminderInfoDialog(
            requireActivity()
        )
    }

    override fun onPermissionDenied(permission: String) {
        //after canceling, the permission dialogue is on the screen again
        if (permission == Manifest.permission.READ_CONTACTS) PermissionDialogs.showContactsPermissionDialog(
            requireActivity(),
            this
        )
    }

    fun onCancelled() {
    }
}
