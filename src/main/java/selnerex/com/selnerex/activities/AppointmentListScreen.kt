/*
 * Shows the user's appointments in two lists, past and upcoming, loaded from the Room database
 * each time the screen resumes, with a banner ad above them. onCreate inflates the layout, gets
 * the database and wires the toolbar, the action button and back handling through initViews. Each
 * onResume starts three independent coroutines: an appointment count that toggles the empty
 * screen, and the two list queries. These run on the IO dispatcher and apply their results to the
 * views on the main dispatcher. The add button is debounced before handing off to
 * AppointmentNavigator, and the ad view follows the activity's pause, resume and destroy calls.
 */
package selnerex.com.selnerex.activities

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.AppointmentListAdapter
import app.alarm.AppointmentNavigator
import app.alarm.BaseLocalizedActivity
import app.alarm.ReminderUtils
import app.binding.ScreenWithToolbarBinding
import app.common.CoroutineDispatchers
import app.medical.Appointment
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import ui.ads.BannerAdsController

class AppointmentListScreen : BaseLocalizedActivity() {
    private lateinit var binding: ScreenWithToolbarBinding

    /**
     * Replaced with a fresh list from the database on every resume; the past and upcoming lists
     * are kept separately.
     */
    private var oldAppointments: MutableList<Appointment> = ArrayList()
    private var upcomingAppointments: MutableList<Appointment> = ArrayList()
    private var adapter: AppointmentListAdapter? = null
    private lateinit var medicalRoomDB: SelneRexRoomDB

    /**
     * Elapsed-realtime milliseconds of the last accepted tap. It starts at 0, so the first tap is
     * always accepted.
     */
    private var lastClickTime: Long = 0

    private var adsHelper: BannerAdsController? = null

    private fun closeScreen() {
        finish()
    }

    private fun onNavigateUpClick(view: View) {
        closeScreen()
    }

    /**
     * Handles the action button click
     */
    private fun onAddAppointmentClick(view: View) {
        if (isDoubleClick) return

        AppointmentNavigator.checkUpgradeAndOpenDetails(
            this,
            lifecycleScope,
            medicalRoomDB
        )
    }

    /**
     * To prevent multiple clicks
     */
    private val isDoubleClick: Boolean
        get() {
            // Example: a tap accepted at 5000 ms followed by one at 5600 ms gives 600 < 1000, so
            // the second is rejected. Rejected taps do not move the timestamp, so the one-second
            // window counts from the last accepted tap.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return true
            lastClickTime = SystemClock.elapsedRealtime()
            return false
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScreenWithToolbarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // Must be set before initViews and onResume, which both reach the database through this
        // field.
        medicalRoomDB = SelneRexRoomDB.getInstance(this)

        // Set ad height
        (binding.headerInclude.llAds.layoutParams as ConstraintLayout.LayoutParams).height = ReminderUtils.getAdBannerHeight(this)
        initViews()

        // Routes the system back action to the same close as the toolbar's up button.
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    closeScreen()
                }
            }
        )
    }

    /**
     * Sets up the lists, the banner ads and the click listeners
     */
    private fun initViews() {
        binding.footerInclude.listTwo.layoutManager = LinearLayoutManager(this)
        binding.footerInclude.listOne.layoutManager = LinearLayoutManager(this)
        binding.footerInclude.listTwo.setHasFixedSize(true)
        binding.footerInclude.listOne.setHasFixedSize(true)

        // Created once here; onResume and onPause use this controller to refresh visibility and
        // stop retries.
        adsHelper = BannerAdsController(
            binding.headerInclude.adView,
            binding.headerInclude.imgAd,
            binding.headerInclude.llAds,
            this
        )

        binding.toolbar.setNavigationOnClickListener { onNavigateUpClick(it) }
        binding.actionButton.setOnClickListener { onAddAppointmentClick(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.headerInclude.adView.destroy()
    }

    override fun onPause() {
        super.onPause()
        binding.headerInclude.adView.pause()
        // Stops pending ad retries while the screen is not visible; onResume calls
        // updateVisibility again.
        adsHelper?.cancelRetry()
    }

    override fun onResume() {
        super.onResume()
        binding.headerInclude.adView.resume()
        adsHelper!!.updateVisibility()
        
        binding.actionButton.visibility = View.VISIBLE
        
        // The count query runs off the main thread, and the result is applied on the main
        // dispatcher. A count of 0 shows the empty screen; any count of 1 or more hides it.
        lifecycleScope.launch(CoroutineDispatchers.main()) {
            val appointmentCount = withContext(CoroutineDispatchers.io()) {
                medicalRoomDB.appointmentDao.getAppointmentCount()
            }
            binding.footerInclude.svEmptyScreen.visibility =
                if (appointmentCount >= 1) View.GONE else View.VISIBLE
        }

        // Fetch old appointments
        oldAppointments.clear()
        lifecycleScope.launch(CoroutineDispatchers.main()) {
            // Appointments before the current time, taken when this query starts. The section
            // header is hidden when the result is empty.
            oldAppointments = withContext(CoroutineDispatchers.io()) {
                medicalRoomDB.appointmentDao
                    .getAppointmentsBefore(System.currentTimeMillis()).toMutableList()
            }
            // Each list gets its own adapter instance built from the list just loaded.
            adapter = AppointmentListAdapter(this@AppointmentListScreen, oldAppointments)
            binding.footerInclude.listOne.adapter = adapter
            binding.footerInclude.llOldAppointment.visibility =
                if (oldAppointments.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // Fetch upcoming appointments
        upcomingAppointments.clear()
        lifecycleScope.launch(CoroutineDispatchers.main()) {
            // Appointments after a timestamp read separately from the past-list query. The two
            // coroutines may finish in either order.
            upcomingAppointments = withContext(CoroutineDispatchers.io()) {
                medicalRoomDB.appointmentDao
                    .getAppointmentsAfter(System.currentTimeMillis()).toMutableList()
            }
            adapter = AppointmentListAdapter(this@AppointmentListScreen, upcomingAppointments)
            binding.footerInclude.listTwo.adapter = adapter
            binding.footerInclude.llUpComingAppointment.visibility =
                if (upcomingAppointments.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }
}
