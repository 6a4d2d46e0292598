package ui.ads

import android.content.Intent
import android.view.View
import com.example.commoncodelibrary.utils.AdImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.billing.BillingManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.robolectric.Robolectric
import selnerex.com.selnerex.AppStart
import selnerex.com.selnerex.R
import selnerex.com.selnerex.Steps
import selnerex.com.selnerex.activities.UpgradeScreen

@RunWith(RobolectricTestRunner::class)
class BannerAdsControllerTest {

    private fun houseAd(): Pair<android.app.Activity, AdImageView> {
        val main = AppStart.launch()
        Steps.settle(500)
        val ad = main.findViewById<AdImageView>(R.id.imageAdView)
        assertTrue(ad.isShown)
        assertNotNull(ad.drawable)
        return main to ad
    }

    /** Online, the ad service fails, one of the own apps or Premium shows; tapping opens the store or Upgrade. */
    @Test
    fun houseAdOpensStoreOrUpgrade() {
        Steps.online()
        val (main, ad) = houseAd()
        assertEquals(View.GONE, main.findViewById<View>(R.id.ad_view).visibility)
        ad.performClick()
        val opened = Steps.started(main).single()
        if (opened.component != null) assertEquals(UpgradeScreen::class.java.name, opened.component!!.className)
        else assertTrue(opened.action == Intent.ACTION_VIEW && opened.dataString!!.startsWith("market://details?id="))
    }

    /** Offline the house ad is one of the community/store banners, opened as a web page; a purchase hides the ads. */
    @Test
    fun offlineBannerAndPurchaseHidesAds() {
        val (main, ad) = houseAd()
        ad.performClick()
        val opened = Steps.started(main).single()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.startsWith("http"))

        // The store reports the ad-free purchase to the open Upgrade screen (the test's own call).
        Steps.drawer(main, R.id.menu_upgrade)
        val upgrade = Steps.open(Steps.started(main).single())
        BillingManager.purchasesUpdatedListener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
            listOf(Purchase("""{"productId":"adfree","purchaseState":0,"purchaseToken":"t","acknowledged":true}""", "")))
        assertTrue(upgrade.isFinishing)
        val next = Robolectric.buildActivity(main.javaClass, main.intent).setup().get()
        assertEquals(View.GONE, next.findViewById<View>(R.id.button_layout).visibility)
    }
}
