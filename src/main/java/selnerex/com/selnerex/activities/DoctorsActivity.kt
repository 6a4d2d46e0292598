/*
 * Hosts the doctor screens in one fragment container, starting on the doctor list or, when the
 * launching intent asks for it, straight on the editor for a new doctor. Screens opened through
 * the open methods go on the back stack, so back and the toolbar's navigation icon pop them one at
 * a time through exitScreen. Permission results are passed on to the editor only when it is the
 * visible fragment.
 */
package selnerex.com.selnerex.activities

import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.example.commoncodelibrary.phonenumberfield.CountryDropdown
import app.binding.FragmentHostBinding
import app.doctor.edit.DoctorDetailsFragment
import app.doctor.edit.DoctorEditFragment as DoctorEditScreen
import app.doctor.edit.DoctorMedicationsFragment
import app.doctor.edit.DoctorsFragment
import app.medical.Doctor
import app.alarm.AppSettings

class DoctorsActivity : AppCompatActivity() {

    lateinit var binding: FragmentHostBinding
    var doctorListEmpty = false
    private var addDoctorScreenRequested = false

    private fun exitScreen() {
        Log.d("DoctorsActivity", "exitScreen: $addDoctorScreenRequested")
        // Finishes when launched into the add-doctor editor or when nothing is left to pop.
        // finish() does not return, so with the flag set and entries on the stack the pop below
        // still runs.
        if (addDoctorScreenRequested || supportFragmentManager.backStackEntryCount == 0) {
            finish()
        }
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * Leaves the back stack empty, so back on the initial list screen finishes the activity.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .replace(binding.fragmentContainer.id, fragment)
                .commit()
    }

    private fun replaceFragmentWithBackStack(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .replace(binding.fragmentContainer.id, fragment)
                .addToBackStack(null)
                .commit()
    }

    private fun setupListeners() {
        // An enabled callback takes every back press. Because the toolbar icon also goes through
        // the dispatcher, both paths reach exitScreen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                exitScreen()
            }
        })
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    fun getCurrentFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(binding.fragmentContainer.id)
    }

    fun openDoctorDetails(doctor: Doctor?) {
        replaceFragmentWithBackStack(DoctorDetailsFragment.newInstance(doctor))
    }

    fun openDoctorEditor(doctor: Doctor?, isDoctorListEmpty: Boolean = false) {
        replaceFragmentWithBackStack(DoctorEditScreen.newInstance(doctor, isDoctorListEmpty))
    }

    fun openDoctorOptions(doctor: Doctor?) {
        replaceFragmentWithBackStack(DoctorMedicationsFragment.newInstance(doctor))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentHostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupListeners()
        // The extra defaults to false when absent, so a plain launch shows the list.
        addDoctorScreenRequested = intent.getBooleanExtra("open_add_doctor_screen", false)
        if (addDoctorScreenRequested) {
            // The editor is still pushed on the back stack here (count 1), so the flag is what
            // makes back close the activity instead of leaving an empty container.
            openDoctorEditor(doctor = null, isDoctorListEmpty = true)
        } else {
            replaceFragment(DoctorsFragment())
        }
        CountryDropdown.populateCountries()
    }

    @Deprecated("Deprecated in Java")
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Guards the index 0 read below.
        if (grantResults.isEmpty() || permissions.isEmpty()) {
            return
        }
        // Only the first permission name is stored, even when several were requested.
        val message = permissions[0]
        AppSettings.message = message
        val fragment = getCurrentFragment()
        if (fragment is DoctorEditScreen) {
            fragment.onPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    companion object {
        fun getDoctorFromBundle(bundle: Bundle?): Doctor? {
            // A null bundle yields null. API 33 and later use the typed overload, and older
            // versions use the untyped one.
            return bundle?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable("Doctor", Doctor::class.java)
                } else {
                    bundle.getParcelable("Doctor")
                }
            }
        }
    }
}
