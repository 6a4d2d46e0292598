/*
 * Shows today's medications and appointments from the Room database, plus buttons that open the
 * related screens. onCreateView builds the view model from the application's encrypted prefs and
 * the database, and attaches the two lists. onViewCreated seeds the dosage rows once, then
 * subscribes to the view model's two LiveData streams; each update switches between a list and its
 * empty placeholder. onResume subscribes again only if requestRefresh(true) was called earlier,
 * and recomputes the upgrade banner. Count lookups run on a background dispatcher and switch back
 * to the main thread before navigating.
 */
package app.backup

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.AppointmentAdapter
import app.adapter.MedicineAdapter
import app.alarm.AppointmentNavigator
import app.alarm.MedicationHelper
import app.alarm.ReminderUtils
import app.binding.HomeBinding
import app.common.CoroutineDispatchers
import app.common.EncryptedPrefs
import app.history3.HomeViewModel
import app.history3.HomeViewModelFactory
import app.medical.Appointment
import app.medical.TodaysMedicineMedicationPair
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.activities.AppointmentListScreen
import selnerex.com.selnerex.activities.DoctorsActivity
import selnerex.com.selnerex.activities.HistoryScreen
import selnerex.com.selnerex.activities.MedicationListScreen
import selnerex.com.selnerex.activities.UpgradeScreen
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

class HomeFragment : Fragment(R.layout.home) {
    /**
     * Nullable because onDestroyView clears it. Every call goes through ?., so calls do nothing
     * until the next onCreateView runs initViewModel again.
     */
    private var viewModel: HomeViewModel? = null
    private lateinit var medicationAdapter: MedicineAdapter
    private lateinit var preferenceStore: EncryptedPrefs
    private lateinit var database: SelneRexRoomDB

    /**
     * This same list instance is handed to MedicineAdapter in setupRecyclerViews.
     */
    private var medicationList: MutableList<TodaysMedicineMedicationPair> = ArrayList()
    private lateinit var appointmentAdapter: AppointmentAdapter
    private var appointmentList: MutableList<Appointment> = ArrayList()
    lateinit var binding: HomeBinding

    private fun initViewModel() {
        // The cast needs the application to be MyApplication, and !! throws if prefs_ is null at
        // this point.
        preferenceStore = (requireActivity().application as MyApplication).prefs_!!
        database = SelneRexRoomDB.getInstance(requireContext())
        // The provider is scoped to the fragment, so a recreated view gets the existing
        // HomeViewModel. The factory is used only when no instance exists yet.
        viewModel = ViewModelProvider(
            this,
            HomeViewModelFactory(database, preferenceStore)
        )[HomeViewModel::class.java]
    }

    private fun setupRecyclerViews() {
        binding.medicationsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        medicationAdapter = MedicineAdapter(requireContext(), medicationList)
        binding.medicationsRecyclerView.adapter = medicationAdapter

        binding.appointmentsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        appointmentAdapter = AppointmentAdapter(requireContext(), appointmentList)
        binding.appointmentsRecyclerView.adapter = appointmentAdapter
    }

    private fun setupClickListeners() {
        // Tapping an empty placeholder goes through an upgrade check instead of opening a list
        // directly.
        binding.emptyAppointmentsView.setOnClickListener { view: View -> onFirstActionClick(view) }
        binding.emptyMedicationsView.setOnClickListener { view: View -> onSecondActionClick(view) }
        binding.upgradeButton.setOnClickListener { view: View -> onUpgradeClick(view) }
        setupSecondaryClickListeners()
    }

    private fun onFirstActionClick(view: View) {
        AppointmentNavigator.checkUpgradeAndOpenDetails(requireContext(), lifecycleScope, database)
    }

    private fun onSecondActionClick(view: View) {
        MedicationHelper.checkUpgrade(requireContext(), lifecycleScope, database)
    }

    private fun onUpgradeClick(view: View) {
        startActivity(Intent(context, UpgradeScreen::class.java))
    }

    private fun setupSecondaryClickListeners() {
        binding.doctorsButton.setOnClickListener { view: View -> onDoctorsClick(view) }
        binding.appointmentsButton.setOnClickListener { view: View -> onAppointmentsClick(view) }
        binding.medicationsButton.setOnClickListener { view: View -> onMedicationsClick(view) }
        binding.historyButton.setOnClickListener { view: View -> onHistoryClick(view) }
    }

    private fun onDoctorsClick(view: View) {
        startActivity(Intent(requireContext(), DoctorsActivity::class.java))
    }

    private fun onAppointmentsClick(view: View) {
        // The count query runs off the main thread. async followed at once by await behaves like a
        // plain sequential call here.
        lifecycleScope.launch(CoroutineDispatchers.io()) {
            val count = async {database.appointmentDao.getAppointmentCount() }.await()

            withContext(CoroutineDispatchers.main()) {
                // The fragment may have been detached while the query ran. Without this check,
                // requireContext would throw.
                if (!isAdded) return@withContext
                // With a count of 0 the user goes straight to the new-appointment screen. With 1
                // or more, the list screen opens.
                if (count > 0) {
                    startActivity(Intent(requireContext(), AppointmentListScreen::class.java))
                } else {
                    AppointmentNavigator.openNewAppointmentScreen(requireContext())
                }
            }
        }
    }

    private fun onMedicationsClick(view: View) {
        lifecycleScope.launch(CoroutineDispatchers.io()) {

            // Same flow as onAppointmentsClick, using the medication count from
            // userInformationDao.
            val count = async { database.userInformationDao.getMedicationCount() }.await()

            withContext(CoroutineDispatchers.main()) {
                if (!isAdded) return@withContext
                if (count > 0) {
                    startActivity(Intent(requireContext(), MedicationListScreen::class.java))
                } else {
                    MedicationHelper.startDetailScreen(requireContext())
                }
            }
        }
    }

    private fun onHistoryClick(view: View) {
        startActivity(Intent(requireContext(), HistoryScreen::class.java))
    }

    private fun showAppointments(todaysAppointment: List<Appointment>) {
        // An empty list only swaps visibility. The adapter keeps its previous items while hidden.
        if (todaysAppointment.isNotEmpty()) {
            appointmentAdapter.updateAppointments(todaysAppointment)
            binding.emptyAppointmentsView.visibility = View.GONE
            binding.appointmentsRecyclerView.visibility = View.VISIBLE
        } else {
            binding.emptyAppointmentsView.visibility = View.VISIBLE
            binding.appointmentsRecyclerView.visibility = View.GONE
        }
    }

    private fun showMedications(todaysMedicine: List<TodaysMedicineMedicationPair>) {
        if (todaysMedicine.isNotEmpty()) {
            // The list is shown only when it has entries. Otherwise the tappable empty placeholder
            // replaces it.
            medicationAdapter.updateList(todaysMedicine)
            binding.emptyMedicationsView.visibility = View.GONE
            binding.medicationsRecyclerView.visibility = View.VISIBLE
        } else {
            binding.emptyMedicationsView.visibility = View.VISIBLE
            binding.medicationsRecyclerView.visibility = View.GONE
        }
    }

    private fun observeViewModel() {
        // Clearing first stops a second call from onResume from stacking duplicate observers on
        // the same owner.
        viewModel?.removeObservers(viewLifecycleOwner)
        viewModel?.medicationsData?.observe(viewLifecycleOwner, this::submitMedications)
        viewModel?.appointmentsData?.observe(viewLifecycleOwner, this::submitAppointments)
        viewModel?.start(requireContext(), viewLifecycleOwner)
    }

    private fun submitMedications(list: List<TodaysMedicineMedicationPair>) {
        showMedications(list)
    }

    private fun submitAppointments(list: List<Appointment>) {
        showAppointments(list)
    }

    // Stores the default morning and night dosage entries
    private fun seedDosageData() {
        // The strings are read while the fragment is attached, so the coroutine only carries plain
        // values.
        val morningMedicationName = requireContext().getString(R.string.name_morning_medication)
        val nightMedicationName = requireContext().getString(R.string.name_night_medication)
        val morningDoctorName = requireContext().getString(R.string.dosage_doctor_name)
        val nightDoctorName = requireContext().getString(R.string.night_dosage_doctor_name)

        // The morning and night updates run in that order on the contextHolder dispatcher.
        lifecycleScope.launch(CoroutineDispatchers.contextHolder()) {
            database.userInformationDao.updateDosageUnit(morningMedicationName, morningDoctorName)
            database.userInformationDao.updateDosageUnit(nightMedicationName, nightDoctorName)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = HomeBinding.inflate(layoutInflater, container, false)
        // Forces light mode for the whole app every time this view is created.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        initViewModel()
        setupRecyclerViews()
        setupClickListeners()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs before the view model is cleared, so no observer keeps a reference to the destroyed
        // view.
        viewModel?.removeObservers(viewLifecycleOwner)
        viewModel = null
    }

    override fun onResume() {
        super.onResume()
        // The flag is reset before observing, so one request produces exactly one re-subscription.
        if (pendingRefresh) {
            pendingRefresh = false
            observeViewModel()
        }

        // The upgrade banner is shown to users without a purchase once more than two entries exist
        lifecycleScope.launch {
            // The purchase check runs in the lifecycleScope's main context. Only the two counts
            // move to the contextHolder dispatcher.
            val hasPurchase = ReminderUtils.hasAnyPurchase(requireContext())
            // Example: no purchase with 3 medications and 0 appointments shows the banner. 2 of
            // each hides it, because each count must exceed 2 on its own.
            val isCapacity = withContext(CoroutineDispatchers.contextHolder()) {
                (database.userInformationDao.getMedicationCount() > 2)
                        || (database.appointmentDao.getAppointmentCount() > 2)
            }
            binding.upgradeBanner.visibility = if (!hasPurchase && isCapacity) View.VISIBLE else View.GONE
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Seeding is skipped once the flag is stored. The flag is written right after the updates
        // are launched, not after they finish.
        if (!preferenceStore.getBoolean("isDosageUpdated", false)) {
            seedDosageData()
            preferenceStore.putBoolean("isDosageUpdated", true)
        }

        // The first subscription happens here. Later ones come from onResume only when a refresh
        // was requested.
        observeViewModel()
    }

    companion object {
        /**
         * Held in the companion, so it is shared by all instances and lasts only as long as the
         * process.
         */
        private var pendingRefresh = false

        /**
         * The next onResume of any HomeFragment consumes the value set here.
         */
        fun requestRefresh(value: Boolean) {
            pendingRefresh = value
        }
    }
}
