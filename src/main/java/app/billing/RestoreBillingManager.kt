/*
 * Restores subscriptions already bought, for a host passed in as RestoreBillingInterface, which
 * supplies the BillingClient, the activity, four product ids and the callbacks. startRestore
 * stores the host and, when the Play Store is installed, connects; a successful setup runs
 * queryRestoredPurchases, whose callback grants PURCHASED items by product id or calls
 * onRestoreFinished when nothing is owned. Without the Play Store, finishRestore ends the restore
 * at once and shows an ad. restorePurchasesListener handles purchase updates separately through
 * handleRestoredPurchase. startRestore must come first, because every path reads the lateinit
 * host.
 */
package app.billing

import app.ads.AdManager
import app.common.AndroidUtils
import app.listeners.RestoreBillingInterface
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams

object RestoreBillingManager {
    private lateinit var billingRestoreInterface: RestoreBillingInterface
    var restoring = false
    
    /**
     * Acknowledge results are thrown away, so a failed acknowledgement is neither retried nor
     * reported.
     */
    private val acknowledgeListener = AcknowledgePurchaseResponseListener { result -> ignoreAcknowledgeResult(result) }

    val restorePurchasesListener = PurchasesUpdatedListener { result, purchases ->
        onRestoreResult(result, purchases)
    }

    class RestoreSetupListener : BillingClientStateListener {
        override fun onBillingSetupFinished(result: BillingResult) {
            // Any setup code other than 0 stops the flow without calling onRestoreFinished.
            if (result.responseCode == 0) {
                queryRestoredPurchases()
            }
        }

        override fun onBillingServiceDisconnected() {
        }
    }

    private fun ignoreAcknowledgeResult(result: BillingResult) {}

    private fun handleRestoredPurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                // A null client skips the acknowledgement, but the grant below still runs.
                billingRestoreInterface.billingClient?.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener)
            }

            // Only the first product id decides the grant, and it is checked against all four ids.
            when (purchase.products[0].toString()) {
                billingRestoreInterface.firstProductId -> billingRestoreInterface.onFirstProductPurchased()
                billingRestoreInterface.secondProductId -> billingRestoreInterface.onSecondProductPurchased()
                billingRestoreInterface.thirdProductId -> billingRestoreInterface.onThirdProductPurchased()
                billingRestoreInterface.fourthProductId -> billingRestoreInterface.onFourthProductPurchased()
            }
        }
    }

    private fun onRestoreResult(result: BillingResult, purchasesList: List<Purchase>?) {
        // Only codes 0 and 7 are handled. showRestoreResult runs only on 7, right after a fallback
        // query is started and before it returns.
        when (result.responseCode) {
            0 -> {
                purchasesList?.forEach { handleRestoredPurchase(it) }
            }
            7 -> {
                if (purchasesList != null) {
                    purchasesList.forEach { handleRestoredPurchase(it) }
                } else {
                    queryOwnedPurchases()
                }
                billingRestoreInterface.showRestoreResult()
            }
        }
    }

    /**
     * The result code is not checked; only the list matters. Only the first and second ids are
     * granted, and onRestoreFinished is called only when the list is empty.
     */
    private fun onRestoreQueryResult(result: BillingResult, purchases: MutableList<Purchase>) {
        if (purchases.isNotEmpty()) {
            purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { purchase ->
                val sku = purchase.products[0]
                when (sku) {
                    billingRestoreInterface.firstProductId -> billingRestoreInterface.onFirstProductPurchased()
                    billingRestoreInterface.secondProductId -> billingRestoreInterface.onSecondProductPurchased()
                }
            }
        } else {
            billingRestoreInterface.onRestoreFinished()
        }
    }

    private fun queryOwnedPurchases() {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType("subs")
            .build()
        // Owned purchases are handled right in the callback, with no hop to the main looper, and a
        // non-zero code is dropped.
        billingRestoreInterface.billingClient?.queryPurchasesAsync(params) { queryResult, owned ->
            if (queryResult.responseCode == 0) {
                owned.forEach { handleRestoredPurchase(it) }
            }
        }
    }

    private fun finishRestore() {
        billingRestoreInterface.onRestoreFinished()
        val act = billingRestoreInterface.activity
        // The ad is skipped when there is no activity or the activity is finishing.
        if (act != null && !act.isFinishing) {
            AdManager.showRestoreAd(act)
        }
    }

    fun queryRestoredPurchases() {
        val purchasesQueryListener = PurchasesResponseListener { result, purchases ->
            onRestoreQueryResult(result, purchases)
        }
        val params = QueryPurchasesParams.newBuilder()
            .setProductType("subs")
            .build()
        // The query is asynchronous, so the showRestoreResult call below runs before
        // onRestoreQueryResult.
        billingRestoreInterface.billingClient?.queryPurchasesAsync(params, purchasesQueryListener)
        
        billingRestoreInterface.activity?.let {
            if (!it.isFinishing) {
                billingRestoreInterface.showRestoreResult()
            }
        }
    }

    fun startRestore(billingRestoreInterface: RestoreBillingInterface) {
        this.billingRestoreInterface = billingRestoreInterface
        // The activity must be non-null here, or !! throws.
        val act = billingRestoreInterface.activity!!
        if (AndroidUtils.isPlayStoreInstalled(act)) {
            // If the Play Store is present but there is no client, nothing further happens and no
            // finish callback fires.
            if (this.billingRestoreInterface.billingClient != null) {
                billingRestoreInterface.billingClient!!.startConnection(RestoreSetupListener())
            }
        } else {
            finishRestore()
        }
    }
}
