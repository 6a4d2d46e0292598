/*
 * Runs the splash screen: it forces light mode, shows two images, starts a purchase restore and
 * opens MainActivity after two seconds. The restore uses Play Billing only when the Play Store is
 * installed. The RestoreBillingInterface callbacks turn the result into boolean flags in
 * EncryptedPrefs. storeData must be set before the restore starts, because those callbacks write
 * to it. The screen height and the app version code are also saved to the same preferences.
 */
package selnerex.com.selnerex.activities

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.content.Intent
import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.alarm.ReminderUtils
import app.binding.ImagePairBinding
import app.common.AndroidUtils
import app.common.EncryptedPrefs
import app.billing.RestoreBillingManager
import androidx.core.content.ContextCompat
import app.listeners.RestoreBillingInterface
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.microsoft.clarity.Clarity
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R

class StartingScreen : AppCompatActivity(), RestoreBillingInterface {

    private lateinit var binding: ImagePairBinding
    private lateinit var storeData: EncryptedPrefs
    override var billingClient: BillingClient? = null
    override val firstProductId: String get() = "annual"
    override val secondProductId: String get() = "monthly"
    override val thirdProductId: String get() = "lifetime_"
    override val fourthProductId: String get() = "adfree"

    @Suppress("DEPRECATION")
    private fun recordAppVersion() {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val currentVersionCode =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }

        if (currentVersionCode > storeData.getInt("app_version", 0)) {
            storeData.putBoolean("_1st_time_app_install", true)
            storeData.putInt("app_version", currentVersionCode.toInt())
        }
    }

    /**
     * Without the Play Store no client is built, and the restore counts as finished at once.
     */
    private fun startBillingIfAvailable() {
        if (AndroidUtils.isPlayStoreInstalled(this)) {
            startBillingConnection()
        } else {
            onRestoreFinished()
        }
    }

    private fun startBillingConnection() {
        val pendingPurchasesParams =
            PendingPurchasesParams
                .newBuilder()
                .enableOneTimeProducts()
                .enablePrepaidPlans()
                .build()
        // The client is kept in the overridden property, which onDestroy reads to end the
        // connection.
        billingClient =
            BillingClient
                .newBuilder(this)
                .setListener(RestoreBillingManager.restorePurchasesListener)
                .enablePendingPurchases(pendingPurchasesParams)
                .build()
        RestoreBillingManager.startRestore(this)
    }

    private fun setClarityScreenName() {
        Clarity.setCurrentScreenName("StartingScreen")
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Set before super.onCreate, so light mode already applies when this activity is created.
        AppCompatDelegate.setDefaultNightMode(
            /* mode = */ AppCompatDelegate.MODE_NIGHT_NO
        )
        super.onCreate(savedInstanceState)

        binding = ImagePairBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        setClarityScreenName()

        // This must come before startBillingIfAvailable, since onRestoreFinished may run at once
        // and write to storeData; the !! throws if prefs is null.
        storeData = (application as MyApplication).prefs!!
        // 0f is also the value for an absent key, so the height is measured only while none is
        // stored.
        if (storeData.getFloat("device_height", 0f) == 0f) {
            storeData.putFloat(
                "device_height",
                ReminderUtils.getScreenHeightInches(this).toFloat()
            )
        }

        startBillingIfAvailable()

        val ctx = this
        // Load the images off the main thread, then show them
        Thread {
            val d1 = ContextCompat.getDrawable(this, R.drawable.press_here1_logo)
            val d2 = ContextCompat.getDrawable(this, R.drawable.ic_start_screen)
            // The views are only changed on the UI thread; the worker thread just loads the
            // drawables.
            runOnUiThread {
                binding.imageOne.setImageDrawable(d1)
                binding.imageTwo.setImageDrawable(d2)
            }
        }.start()
        // Only a fresh creation posts the delayed launch, so a recreated activity does not open
        // MainActivity a second time.
        if (savedInstanceState == null) {
            checkNotNull(Looper.myLooper()).let {
                Handler(it).postDelayed(
                    {
                        startActivity(
                            Intent(
                                ctx,
                                MainActivity::class.java
                            )
                        )
                    },
                    2000
                )
            }
        }

        // The first-install flag is already updated when handleFirstInstall runs.
        recordAppVersion()
        ReminderUtils.handleFirstInstall(this)
    }

    /**
     * Each purchase callback sets one flag to true, and none of them clears a flag.
     */
    override fun onFourthProductPurchased() {
        storeData.putBoolean("is_ad_free_service_available", true)
    }

    override fun onThirdProductPurchased() {
        storeData.putBoolean("is_lifetime_purchase_available", true)
    }

    override fun onFirstProductPurchased() {
        storeData.putBoolean("is_premium_annually_available", true)
    }

    override fun onSecondProductPurchased() {
        storeData.putBoolean("is_premium_monthly_available", true)
    }

    /**
     * Only the monthly and annual flags are cleared; the lifetime and ad-free flags stay as they
     * were.
     */
    override fun onRestoreFinished() {
        storeData.putBoolean("is_premium_monthly_available", false)
        storeData.putBoolean("is_premium_annually_available", false)
    }

    override fun showRestoreResult() {}
    override val activity: Activity get() = this
    override fun onDestroy() {
        // billingClient is null when the Play Store was missing, so the connection is then left
        // alone.
        billingClient?.endConnection()
        super.onDestroy()
    }

    companion object
}
