/*
 * Shows a subscription upgrade screen: it hosts a pager fragment of plans and features, takes
 * monthly and annual purchase taps, and passes them to BillingManager through a BillingClient that
 * this activity builds. Launch extras decide how the screen exits: back to a medication or
 * appointment alarm screen, to the main activity once a purchase exists, or by simply finishing. A
 * connectivity callback is registered in onResume and unregistered in onPause, and it rebuilds the
 * billing client when a network appears and the client is missing or not ready. Each purchase
 * request runs in a coroutine that checks the alarm permission and billing readiness, and it
 * retries through onPurchaseRequested until clickCount passes two, after which an ad is shown
 * instead. As the SubscriptionListener, the activity supplies product ids, the client and the
 * product list, and records each purchase type as a flag in encrypted preferences.
 */
package selnerex.com.selnerex.activities

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.ads.AdManager
import app.alarm.ReminderUtils
import app.alarm.alarmPermissionCheck
import app.backup.HomeFragment
import app.billing.BillingManager
import app.binding.ButtonBarBinding
import app.common.AndroidUtils
import app.common.CoroutineDispatchers
import app.common.EncryptedPrefs
import app.promo.SubscriptionPagerFragment
import app.listeners.SubscriptionListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.example.commoncodelibrary.model.PremiumFeatureIntroPojo
import com.example.commoncodelibrary.model.SubscriptionPojo
import kotlinx.coroutines.launch
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

/**
 * Implements SubscriptionListener so BillingManager can ask for the client, product ids and
 * product list, and can report each purchase outcome.
 */
class UpgradeScreen : AppCompatActivity(), SubscriptionListener {

    lateinit var binding: ButtonBarBinding
    /**
     * Replaced on every initBillingClient call, so provideBillingClient and isBillingConnected
     * always see the most recently built client.
     */
    lateinit var billingClient: BillingClient
    private lateinit var networkRequest: NetworkRequest
    /**
     * Assigned in setupUpgradeView during onCreate; back handling and onPurchaseCompleted read its
     * current page, so they rely on onCreate having run.
     */
    private lateinit var upgradeCView: SubscriptionPagerFragment
    /**
     * Both flags come from launch extras; if both are true, the medication path wins because each
     * when block checks it first.
     */
    private var needsMedicationAlarmScreen = false
    private var needsAppointmentAlarmScreen = false
    /**
     * Read only when the medication flag is set, and defaults to 1 if that extra is absent.
     */
    private var medicationAlarmDaily = 0
    private var medicineRequestCode = 0
    private var appointmentId = 0
    /**
     * Filled by BillingManager through setProducts; while it is empty,
     * checkSubscriptionAndPurchase treats billing as unusable and retries.
     */
    private var productList: List<Any> = mutableListOf()
    private lateinit var storeData: EncryptedPrefs
    /**
     * Grows by one on each onPurchaseRequested call for the life of the activity; from the third
     * call on, the ad branch is taken.
     */
    private var clickCount = 0
    /**
     * Shared by the double-tap guard and both client rebuild paths, so a tap within one second of
     * a rebuild is ignored.
     */
    private var lastClickTime = 0L

    /**
     * Network callbacks arrive off the main thread, so the work is posted to the UI thread; a
     * client that is already ready is left in place.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            runOnUiThread {
                if (!this@UpgradeScreen::billingClient.isInitialized || !billingClient.isReady) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    initBillingClient()
                }
            }
        }
    }

    /**
     * binding must exist before readIntentExtras reads the button text, and storeData must be set
     * before any purchase callback writes a flag.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ButtonBarBinding.inflate(layoutInflater)
        // The !! throws at startup if the application has no prefs instance.
        storeData = (application as MyApplication).prefs_!!
        initBillingClient()
        setContentView(binding.rootView)

        readIntentExtras()
        setupClickListeners()
        setupUpgradeView()
        // networkRequest is lateinit, so it must be built here before onResume registers the
        // callback.
        createNetworkRequest()

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so the callback is registered only while the
        // screen is in the foreground.
        getConnectivityManager().unregisterNetworkCallback(networkCallback)
    }

    override fun onResume() {
        super.onResume()
        getConnectivityManager().registerNetworkCallback(networkRequest, networkCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // endConnection is skipped when the client was never built or is not ready; any
            // failure here is only printed, so destruction continues.
            if (this::billingClient.isInitialized && billingClient.isReady) {
                billingClient.endConnection()
            }
            AdManager.dismissDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun readIntentExtras() {
        // The keys must match those used by the sender of this intent exactly; a missing extra
        // falls back to false.
        needsMedicationAlarmScreen = intent.getBooleanExtra("is_need_to_call_medication_alarm_triggered_screen", false)
        needsAppointmentAlarmScreen = intent.getBooleanExtra("isNeedToCallAppointmentTriggeredScreen", false)

        // Only the first true branch runs, so an intent carrying both flags reads only the
        // medication extras.
        when {
            needsMedicationAlarmScreen -> {
                medicineRequestCode = intent.getIntExtra("my_medicine_request_code", 0)
                medicationAlarmDaily = intent.getIntExtra("medication_alarm_daily", 1)
            }
            needsAppointmentAlarmScreen -> {
                appointmentId = intent.getIntExtra("my_appointment_id_alarm", 0)
            }
        }

        // Writes the default price labels when the button has no text; onPricesLoaded overwrites
        // them later.
        if (binding.buttonOne.text.isEmpty()) {
            updatePriceText()
        }
    }

    private fun setupClickListeners() {
        binding.buttonOne.setOnClickListener { onMonthlyClicked(it) }
        binding.buttonTwo.setOnClickListener { onAnnualClicked(it) }
        binding.toolbar.setNavigationOnClickListener { onNavigationClicked(it) }
    }

    private fun setupUpgradeView() {
        upgradeCView = SubscriptionPagerFragment.newInstance(
            createSubscriptionPlans(),
            createPremiumFeatures(),
            0
        )
        // replace swaps out any fragment already in frame_container instead of stacking a second
        // one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_container, upgradeCView)
            .commit()
    }

    /**
     * Builds nine entries: the first has an empty title and description, the next four pass false
     * as the last argument, and the final four pass true.
     */
    private fun createSubscriptionPlans() : ArrayList<SubscriptionPojo>{
        val list = mutableListOf<SubscriptionPojo>()
        list.add(SubscriptionPojo(R.drawable.radio_on, "", "", false))
        list.add(SubscriptionPojo(R.drawable.radio_on, resources.getString(R.string.monthly), getString(R.string.monthly_des), false))
        list.add(SubscriptionPojo(R.drawable.ic_ads_free, getString(R.string.ads_free), getString(R.string.ads_free_des), false))
        list.add(SubscriptionPojo(R.drawable.ic_yearly, resources.getString(R.string.yearly), getString(R.string.yearly_des), false))
        list.add(SubscriptionPojo(R.drawable.ic_intro_3, resources.getString(R.string.intro_text_3), getString(R.string.intro_text_3_des), false))
        list.add(SubscriptionPojo(R.drawable.ic_adnexus_premium, resources.getString(R.string.adnexus_premium), resources.getString(R.string.adnexus_premium_des), true))
        list.add(SubscriptionPojo(R.drawable.ic_adnexus_premium_yearly, resources.getString(R.string.adnexus_premium_yearly), resources.getString(R.string.adnexus_premium_yearly_des), true))
        list.add(SubscriptionPojo(R.drawable.ic_adnexus_premium_lifetime, resources.getString(R.string.adnexus_premium_lifetime), resources.getString(R.string.adnexus_premium_lifetime_des), true))
        list.add(SubscriptionPojo(R.drawable.ic_app_lock, resources.getString(R.string.app_lock), getString(R.string.app_lock_des), true))
        return ArrayList(list)
    }

    /**
     * Holds eight entries, which match the plan list from its second entry onward in the same
     * order.
     */
    private fun createPremiumFeatures() : ArrayList<PremiumFeatureIntroPojo>{
        val list = mutableListOf<PremiumFeatureIntroPojo>()
        list.add(PremiumFeatureIntroPojo(getString(R.string.monthly), "2", getString(R.string.intro_text_bullet_point_2)))
        list.add(PremiumFeatureIntroPojo(getString(R.string.ads_free), "free", "premium"))
        list.add(PremiumFeatureIntroPojo(getString(R.string.yearly), "free", "premium"))
        list.add(PremiumFeatureIntroPojo(resources.getString(R.string.intro_text_3), "2", getString(R.string.intro_text_bullet_point_2)))
        list.add(PremiumFeatureIntroPojo(resources.getString(R.string.adnexus_premium), "premium", "premium"))
        list.add(PremiumFeatureIntroPojo(resources.getString(R.string.adnexus_premium_yearly), "premium", "premium"))
        list.add(PremiumFeatureIntroPojo(resources.getString(R.string.adnexus_premium_lifetime), "premium", "premium"))
        list.add(PremiumFeatureIntroPojo(resources.getString(R.string.app_lock), "premium", "premium"))
        return ArrayList(list)
    }

    private fun createNetworkRequest() {
        // Matches any network with internet capability, whatever its transport.
        networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
    }

    // region Billing and Purchase
    private fun initBillingClient() {
        // Allows pending purchases for one-time products and prepaid plans.
        val pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().enablePrepaidPlans().build()
        // A new client is built on each call and assigned to the field, after which this activity
        // is handed to BillingManager.initialize.
        billingClient = BillingClient.newBuilder(this)
            .setListener(BillingManager.purchasesUpdatedListener)
            .enablePendingPurchases(pendingPurchasesParams)
            .build()
        BillingManager.initialize(this)
    }

    private fun onPurchaseRequested(subscriptionTypeIndex: Int) {
        // Retry the purchase at most twice before showing a dialog
        if (++clickCount > 2) {
            if (AndroidUtils.isPlayStoreInstalled(this)) {
                AdManager.showPurchaseAd(this)
            } else {
                AdManager.showBillingAd(this)
            }
        } else {
            // Restarting the timer blocks taps for one second while the new client is set up.
            lastClickTime = SystemClock.elapsedRealtime()
            initBillingClient()
            // When billing is still not ready, this call comes back here, so the loop ends once
            // clickCount exceeds two.
            checkSubscriptionAndPurchase(subscriptionTypeIndex)
        }
    }

    private fun checkSubscriptionAndPurchase(purchaseType: Int) {
        // The coroutine runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch(CoroutineDispatchers.getDispatcher()) {
            if (alarmPermissionCheck(this@UpgradeScreen)) {
                // Needs both a ready client and a non-empty product list; otherwise the request
                // counts as one more attempt.
                if (isBillingConnected() && productList.isNotEmpty()) {
                    BillingManager.purchaseItem(purchaseType)
                } else {
                    onPurchaseRequested(purchaseType)
                }
            } else {
                // After the ad finishes, the whole check runs again, including the permission
                // test.
                AdManager.showAdThen(this@UpgradeScreen) { checkSubscriptionAndPurchase(purchaseType) }
            }
        }
    }

    private fun isBillingConnected(): Boolean {
        return this::billingClient.isInitialized && billingClient.isReady
    }

    /**
     * The defaults apply when this is called from readIntentExtras.
     */
    private fun updatePriceText(monthly: String = "\$3.99 /month", yearly: String = "\$29.99 /year") {
        var updatedMonthly = monthly
        var updatedYearly = yearly

        // When the language is not supported, each label wraps the fixed default price in the
        // per_month or per_year format instead of the value passed in.
        if (!ReminderUtils.isSupportedLanguage()) {
            val monthlyFormat = getString(R.string.per_month)
            updatedMonthly = String.format(monthlyFormat, "\$3.99 /month")
        }
        if (!ReminderUtils.isSupportedLanguage()) {
            val yearlyFormat = getString(R.string.per_year)
            updatedYearly = String.format(yearlyFormat, "\$29.99 /year")
        }

        binding.buttonOne.text = updatedMonthly
        binding.buttonTwo.text = updatedYearly
    }
    // endregion

    // region Event handlers
    private fun onMonthlyClicked(view: View) {
        if (isDoubleClick()) return
        // The monthly button buys BillingManager.cheaperIndex, and the annual button buys
        // pricierIndex.
        checkSubscriptionAndPurchase(BillingManager.cheaperIndex)
    }

    private fun onAnnualClicked(view: View) {
        if (isDoubleClick()) return
        checkSubscriptionAndPurchase(BillingManager.pricierIndex)
    }

    /**
     * For example, taps at 5000 ms and 5600 ms: the second one is 600 ms later, so it is ignored
     * and lastClickTime stays at 5000, which lets a tap at 6100 ms through.
     */
    private fun isDoubleClick(): Boolean {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return true
        }
        lastClickTime = SystemClock.elapsedRealtime()
        return false
    }

    private fun onNavigationClicked(view: View) {
        handleBackPress()
    }

    private fun handleBackPress() {
        // Back first returns the pager to page 0; the screen exits only from page 0.
        if (upgradeCView.getCurrentItem() != 0) {
            upgradeCView.showFirstPage()
        } else {
            handleAlarmExit()
        }
    }

    /**
     * After a purchase the screen always exits, even from another page, and asks HomeFragment to
     * refresh.
     */
    override fun onPurchaseCompleted() {
        if (upgradeCView.getCurrentItem() != 0) {
            upgradeCView.showFirstPage()
        }
        handleAlarmExit()
        HomeFragment.requestRefresh(true)
    }

    override fun onPricesLoaded(monthly: String, yearly: String) {
        updatePriceText(monthly, yearly)
    }
    // endregion

    // region Alarm handling
    private fun handleAlarmExit() {
        // The alarm screens are reopened only when no purchase exists; otherwise the alarm task is
        // closed and the app goes to main.
        when {
            needsMedicationAlarmScreen -> runIfSubscriptionAvailable(
                { finishMedicationAlarmTask() },
                {
                    ReminderUtils.openMedicationAlarmScreen(this, medicationAlarmDaily, medicineRequestCode, false)
                }
            )
            needsAppointmentAlarmScreen -> runIfSubscriptionAvailable(
                { finishAppointmentAlarmTask() },
                {
                    ReminderUtils.openAppointmentAlarmScreen(this, appointmentId, false)
                }
            )
            else -> finish()
        }
    }

    private fun runIfSubscriptionAvailable(onSubscriptionAvailable: () -> Unit, onSubscriptionNotAvailable: () -> Unit) {
        if (ReminderUtils.hasAnyPurchase(this)) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
            onSubscriptionAvailable()
        } else {
            onSubscriptionNotAvailable()
        }
    }

    private fun finishMedicationAlarmTask() {
        // If no alarm screen instance is active, the safe call skips the finish, but the alarm
        // refresh and navigation still run after 100 ms on the main looper.
        MedicationAlarmTriggeredScreen.activeScreenInstance?.finishAndRemoveTask()
        Handler(Looper.getMainLooper()).postDelayed({
            clearMedicationAlarmData(this)
            navigateToMain()
        }, 100)
    }

    private fun finishAppointmentAlarmTask() {
        AppointmentAlarmTriggeredScreen.activeInstance?.finishAndRemoveTask()
        Handler(Looper.getMainLooper()).postDelayed({
            clearAppointmentAlarmData(this)
            navigateToMain()
        }, 100)
    }

    private fun clearMedicationAlarmData(activity: UpgradeScreen) {
        val db = SelneRexRoomDB.getInstance(activity)
        // The medication path calls refreshAlarmsAsync, while the appointment path calls
        // refreshAlarmsInContext, and both pass true.
        ReminderUtils.refreshAlarmsAsync(activity, db, true)
    }

    private fun clearAppointmentAlarmData(activity: UpgradeScreen) {
        val db = SelneRexRoomDB.getInstance(activity)
        ReminderUtils.refreshAlarmsInContext(activity, db, true)
    }

    private fun navigateToMain() {
        // Finishing after starting MainActivity removes this screen from the back stack.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
    // endregion

    override fun onAdFreePurchased() {
        // Each purchase callback sets its own flag in encrypted preferences, and none of them
        // clears another flag.
        storeData.putBoolean("is_ad_free_service_available", true)
    }

    override fun getLifetimeProductId(): String {
        // BillingManager receives these id strings exactly as returned here.
        return "lifetime_"
    }

    override fun getMonthlyProductId(): String {
        return "monthly"
    }

    override fun onLifetimePurchased() {
        storeData.putBoolean("is_lifetime_purchase_available", true)
    }

    override fun getHostActivity(): Activity {
        return this
    }

    override fun onAnnualPremiumPurchased() {
        storeData.putBoolean("is_premium_annually_available", true)
    }

    override fun getAnnualProductId(): String {
        return "annual"
    }

    override fun provideBillingClient(): BillingClient {
        // Returns the most recently built client; it exists from onCreate onward.
        return billingClient
    }

    override fun getAdFreeProductId(): String {
        return "adfree"
    }

    override fun onMonthlyPremiumPurchased() {
        storeData.putBoolean("is_premium_monthly_available", true)
    }

    override fun setProducts(productList: List<Any>) {
        // Replaces the whole list, so an empty list makes later purchase taps retry.
        this.productList = productList
    }

    override fun getProducts(): List<Any> {
        return productList
    }

    /**
     * A cancelled purchase changes no state, so clickCount and the page shown stay as they were.
     */
    override fun onPurchaseCancelled() { return }

    private fun getConnectivityManager(): ConnectivityManager {
        return getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    companion object
}
