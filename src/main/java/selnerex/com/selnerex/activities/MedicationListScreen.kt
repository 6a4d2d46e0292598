/*
 * Shows the user's medications in two lists, upcoming and past, with a banner ad and an add
 * button. onCreate builds the view binding, the ad controller, both list layouts and the click and
 * back handlers. Each onResume reloads both lists from the Room database on the IO dispatcher and
 * binds them on the main thread, or shows an empty screen when no medications are stored. The ad
 * view is paused, resumed and destroyed along with the activity. onPause and onResume force-unwrap
 * adService, so it must be created in onCreate first.
 */
package selnerex.com.selnerex.activities

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.MedicationListAdapter
import app.alarm.BaseLocalizedActivity
import app.alarm.MedicationHelper
import app.alarm.ReminderUtils
import app.binding.ToolbarActionBinding
import app.common.CoroutineDispatchers
import app.medical.Medication
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import ui.ads.BannerAdsController

class MedicationListScreen : BaseLocalizedActivity() {
    /**
     * Holds only the most recently created adapter, so after a load it is the past-list adapter.
     */
    private var adapter: MedicationListAdapter? = null
    private lateinit var medicalRoomDB: SelneRexRoomDB
    /**
     * Both lists are replaced by fresh query results on each load rather than filled in place.
     */
    private var upcomingMedications: MutableList<Medication> = mutableListOf()
    private var oldMedications: MutableList<Medication> = mutableListOf()
    private var adService: BannerAdsController? = null
    /**
     * Elapsed-realtime timestamp of the last accepted click; it only advances when a click is
     * accepted.
     */
    private var lastClickTime: Long = 0
    lateinit var binding: ToolbarActionBinding

    // Treats a click within one second of the previous accepted one as a repeat
    private fun isRapidClick(): Boolean {
        // With a last accepted click at 5000 ms, a click at 5600 is ignored and a click at 6100 is
        // accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return true
        lastClickTime = SystemClock.elapsedRealtime()
        return false
    }
    private fun onAddButtonClicked(it: View?) {
        if (isRapidClick()) return

        // The add action is handed to MedicationHelper with this activity's lifecycle scope and
        // database.
        MedicationHelper.checkUpgrade(this,
            lifecycleScope, medicalRoomDB)
    }

    private fun onNavigateBackClicked(it: View?) {
        finish()
    }

    private fun showEmptyState() {
        binding.navigationRow.nestedScrollView.visibility = View.GONE
        binding.navigationRow.svEmptyScreen.visibility = View.VISIBLE
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The database is obtained before any listener or resume load can use it.
        medicalRoomDB = SelneRexRoomDB.getInstance(this)
        binding = ToolbarActionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Layout adjusted to match ad banner height
        (binding.searchBar.llAds.layoutParams as ConstraintLayout.LayoutParams)
            .height = ReminderUtils.getAdBannerHeight(this)
        // Ad service setup
        adService = BannerAdsController(
            binding.searchBar.adView,
            binding.searchBar.imgAd,
            binding.searchBar.llAds,
            this
        )
        binding.navigationRow.rvUpcoming.layoutManager = LinearLayoutManager(this)
        binding.navigationRow.rvUpcoming.isNestedScrollingEnabled = true
        binding.navigationRow.rvOld.layoutManager = LinearLayoutManager(this)
        binding.navigationRow.rvOld.isNestedScrollingEnabled = true

        binding.actionButton.setOnClickListener { onAddButtonClicked(it) }
        binding.toolbar.setNavigationOnClickListener { onNavigateBackClicked(it) }
        // Handle back navigation
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finish()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.searchBar.adView.destroy()
    }

    override fun onPause() {
        super.onPause()
        binding.searchBar.adView.pause()
        // Pending ad retries are cancelled so none run while the screen is paused.
        adService!!.cancelRetry()
    }

    override fun onResume() {
        super.onResume()
        binding.searchBar.adView.resume()
        adService!!.updateVisibility()
        upcomingMedications.clear()
        oldMedications.clear()

        // Each resume starts a new load, so returning from the add flow shows current data.
        lifecycleScope.launch(CoroutineDispatchers.io()) {
            // Get the count of items
            val itemCount = medicalRoomDB.userInformationDao.getMedicationCount()
            // When the count is zero, no list queries run and the empty screen is shown instead.
            if (itemCount > 0) {
                // Upcoming and past are split by the current time; each query reads the clock
                // separately.
                upcomingMedications = medicalRoomDB.userInformationDao.getUpcomingMedications(System.currentTimeMillis()).toMutableList()
                oldMedications = medicalRoomDB.userInformationDao.getPastMedications(System.currentTimeMillis()).toMutableList()
                withContext(CoroutineDispatchers.main()) {
                    binding.navigationRow.nestedScrollView.visibility = View.VISIBLE
                    binding.navigationRow.svEmptyScreen.visibility = View.GONE
                    adapter = MedicationListAdapter(this@MedicationListScreen, upcomingMedications)
                    binding.navigationRow.rvUpcoming.adapter = adapter

                    // This replaces the upcoming adapter in the field, but rvUpcoming still holds
                    // its own reference.
                    adapter = MedicationListAdapter(this@MedicationListScreen, oldMedications)
                    binding.navigationRow.rvOld.adapter = adapter
                    // Each section is hidden on its own, so if the count is positive but both
                    // lists are empty, the scroll view shows no sections and no empty screen.
                    binding.navigationRow.llUpcomingMedication.visibility = if (upcomingMedications.isEmpty()) View.GONE else View.VISIBLE
                    binding.navigationRow.llOldMedication.visibility = if (oldMedications.isEmpty()) View.GONE else View.VISIBLE
                }
            } else {
                withContext(CoroutineDispatchers.main()) {
                    showEmptyState()
                }
            }
        }
    }
}
