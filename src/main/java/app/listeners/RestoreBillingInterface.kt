package app.listeners

import android.app.Activity
import com.android.billingclient.api.BillingClient

/**
 * Implemented by the screen that restores purchases at start (RestoreBillingManager.startRestore).
 * The first two products are the subscriptions; each on…ProductPurchased call records that the
 * store reported that product as owned.
 */
interface RestoreBillingInterface {
    val billingClient: BillingClient?
    val activity: Activity?
    val firstProductId: String?
    val secondProductId: String?
    val thirdProductId: String?
    val fourthProductId: String?

    fun onFirstProductPurchased()
    fun onSecondProductPurchased()
    fun onThirdProductPurchased()
    fun onFourthProductPurchased()

    /** The store reported no owned subscription. */
    fun onRestoreFinished()

    /** The owned purchases were read again after the store answered. */
    fun showRestoreResult()
}
