/*
 * Shows and saves the alarm settings (sound on/off, vibration on/off, alarm tone, snooze choice)
 * in EncryptedPrefs under fixed keys. onCreateView inflates the binding, caches the host activity
 * and the prefs, then calls setupListeners, which loads the saved values before it attaches the
 * switch listeners. Tapping cardOne goes through a storage permission check on older Android
 * versions, then opens the system ringtone picker. The picker's result updates the tone title and
 * the saved "alarm_uri". selectedUri is shared by the title lookup, the picker's preselected tone
 * and the picker result, and tapping cardTwo opens a bottom sheet of snooze choices.
 */
package app.backup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.alarm.DialogHelper
import app.binding.SwitchSettingsBinding
import app.common.EncryptedPrefs
import app.common.PermissionHelper
import app.dialog.ActivityTracker
import java.io.File
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.activities.MainActivity

class RingtoneSettingsFragment : Fragment(), View.OnClickListener {
    /**
     * Holds the tone last resolved from prefs or returned by the picker; launchRingtonePicker
     * passes it as EXTRA_RINGTONE_EXISTING_URI so that tone is preselected.
     */
    private var selectedUri: Uri? = null
    private var ringtoneTitle= ""
    /**
     * Set in onCreateView; while it is null, getRingtoneTitle returns an empty title.
     */
    private var activity:Activity? = null

    private lateinit var binding: SwitchSettingsBinding
    private lateinit var storeData: EncryptedPrefs

    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment is created; a result other than RESULT_OK, such as backing out of the
     * picker, changes nothing.
     */
    private val pickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result.data
                // Android 13 added the typed getParcelableExtra overload; older versions need the
                // deprecated untyped one.
                selectedUri =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        data?.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        data?.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                    }

                // Choosing the silent entry, which EXTRA_RINGTONE_SHOW_SILENT enables, returns no
                // URI; in that case nothing is written and the title is reloaded from the saved
                // preference.
                if (selectedUri != null) {
                    val ringtone = RingtoneManager.getRingtone(activity, selectedUri)
                    ringtoneTitle=ringtone.getTitle(activity)
                    binding.titleTwo.text = ringtoneTitle
                    // getRingtoneTitle reads this key on the next load.
                    storeData.putString("alarm_uri", selectedUri.toString())
                } else {
                    ringtoneTitle = getRingtoneTitle()
                    binding.titleTwo.text = ringtoneTitle
                }
            }
        }

    private fun loadSettings() {
        // Defaults to true when nothing is saved; setSoundEnabled writes the value back and sets
        // the tone card's enabled state to match.
        binding.switchOne.isChecked = storeData.getBoolean("is_sound", true)
        setSoundEnabled(binding.switchOne.isChecked)

        binding.switchTwo.isChecked = storeData.getBoolean("is_vibrate_enabled", true)

        // With nothing saved this shows 15 followed by a space and the seconds label.
        val snoozeTime = storeData.getInt("snooze_time_in_seconds", 15).toString() + " " + getString(R.string._seconds)
        binding.titleFour.text = snoozeTime

        ringtoneTitle = getRingtoneTitle()
        binding.titleTwo.text = ringtoneTitle
    }

    private fun showSnoozeOptions() {
        val options =
                mutableListOf<Any>(getString(R.string._15_minutes), getString(R.string._30_minutes), getString(R.string._60_minutes))

        // The callback index follows the order of options, so 0 is the first entry.
        DialogHelper.showBottomSheetList(context = requireContext(), items = options, dialogTitle = getString(R.string.select_snooze_time)) {
            index ->
            run {
                when (index) {
                    0 -> setSnoozeTime(15, "15 ")
                    1 -> setSnoozeTime(30, "30 ")
                    2 -> setSnoozeTime(60, "60 ")
                }
            }
        }
    }

    /**
     * Stores the number under the same key that loadSettings reads; displayText carries its own
     * trailing space before the label.
     */
    private fun setSnoozeTime(minutes: Int, displayText: String) {
        storeData.putInt("snooze_time_in_seconds", minutes)
        binding.titleFour.text = displayText + getString(R.string._seconds)
    }

    /**
     * Uses the saved "alarm_uri", falling back to the device's current default alarm tone, and
     * sets selectedUri as a side effect; returns an empty title when no default alarm URI exists,
     * even if a URI was saved.
     */
    private fun getRingtoneTitle(): String {
        val context = activity ?: return ""
        val defaultUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM) ?: return ""

        val uriString = storeData.getString("alarm_uri", defaultUri.toString())
        // getString may return null, so selectedUri can end up null here.
        selectedUri = if (uriString != null) Uri.parse(uriString) else null

        // A saved value that names an existing file path is replaced by the default alarm tone
        if (selectedUri != null && File(selectedUri.toString()).exists()) {
            selectedUri = Uri.parse(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString())
        }

        val ringtone = RingtoneManager.getRingtone(activity, selectedUri)
        return ringtone.getTitle(activity)
    }

    /**
     * Below Android 13, reading tones needs READ_EXTERNAL_STORAGE; without it, the request is
     * handed to MainActivity and the picker is not opened from here.
     */
    private fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // For Android < 13
            if (PermissionHelper.hasPermission(
                    requireContext(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                launchRingtonePicker()
            } else {
                (getActivity() as MainActivity).requestStoragePermission()
            }
        } else {
            // Android 13+
            launchRingtonePicker()
        }
    }

    /**
     * Saves on every call, including the one from loadSettings; turning sound off dims innerLayout
     * to half opacity and disables cardOne, so the tone picker cannot be opened.
     */
    private fun setSoundEnabled(isChecked: Boolean) {
        storeData.putBoolean("is_sound", isChecked)

        if (isChecked) {
            binding.innerLayout.alpha = 1f
            binding.cardOne.isEnabled = true
        } else {
            binding.innerLayout.alpha = 0.5f
            binding.cardOne.isEnabled = false
        }
    }

    /**
     * Turning vibration on gives a 100 ms buzz at default amplitude as feedback; turning it off
     * only saves the flag.
     */
    private fun setVibrateEnabled(isChecked: Boolean) {
        if (isChecked) {
            // From Android 12 the vibrator is obtained through VibratorManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = requireContext().getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager?
                val vibrator = vibratorManager!!.defaultVibrator
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                val vibrator = ContextCompat.getSystemService(requireContext(), Vibrator::class.java)!!
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
            }
        }
        storeData.putBoolean("is_vibrate_enabled", isChecked)


    }

    private fun setupListeners() {
        binding.cardTwo.setOnClickListener(this)
        binding.cardOne.setOnClickListener(this)


        // Runs before the switch listeners are attached, so setting isChecked here does not
        // trigger the feedback buzz.
        loadSettings()

        binding.switchTwo.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            setVibrateEnabled(
                isChecked
            )
        }

        binding.switchOne.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            setSoundEnabled(
                isChecked
            )
        }
    }

    /**
     * Opens the system picker limited to alarm tones, including a silent entry; the chosen result
     * arrives in pickerLauncher.
     */
    fun launchRingtonePicker() {
        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
            putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)
            putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.select_custom_alarm_tone))
            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
            putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,selectedUri)
        }
        pickerLauncher.launch(intent)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.card_one -> requestStoragePermission()
            R.id.card_two -> showSnoozeOptions()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SwitchSettingsBinding.inflate(inflater, container, false)
        activity = getActivity()
        // Requires the application object to be MyApplication with prefs_ already set, otherwise
        // the cast or the !! throws.
        storeData = (activity?.applicationContext as MyApplication).prefs_!!
        setupListeners()
        return binding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ActivityTracker.release()
    }
}
