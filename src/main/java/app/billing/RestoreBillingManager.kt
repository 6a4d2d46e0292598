package app.billing

import app.ads.AdManager
import app.common.AndroidUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import purchase.BillingHost

object RestoreBillingManager {
    private lateinit var billingRestoreInterface: BillingHost
    var restoring = false
    
    private val acknowledgeListener = AcknowledgePurchaseResponseListener { result -> ignoreAcknowledgeResult(result) }

    val restorePurchasesListener = PurchasesUpdatedListener { result, purchases ->
        onRestoreResult(result, purchases)
    }

    class RestoreSetupListener : BillingClientStateListener {
        override fun onBillingSetupFinished(result: BillingResult) {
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
                billingRestoreInterface.requireBillingClient()?.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener)
            }

            when (purchase.products[0].toString()) {
                billingRestoreInterface.premiumAnnually -> billingRestoreInterface.onPremiumAnnuallyAvailable()
                billingRestoreInterface.premiumMonthly -> billingRestoreInterface.onPremiumMonthlyAvailable()
                billingRestoreInterface.lifetimePurchase -> billingRestoreInterface.onLifetimePurchaseAvailable()
                billingRestoreInterface.adFreeService -> billingRestoreInterface.onAdFreeServiceAvailable()
            }
        }
    }

    private fun onRestoreResult(result: BillingResult, purchasesList: List<Purchase>?) {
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
                billingRestoreInterface.onBillingUpdated()
            }
        }
    }

    private fun onRestoreQueryResult(result: BillingResult, purchases: MutableList<Purchase>) {
        if (purchases.isNotEmpty()) {
            purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { purchase ->
                val sku = purchase.products[0]
                when (sku) {
                    billingRestoreInterface.premiumAnnually -> billingRestoreInterface.onPremiumAnnuallyAvailable()
                    billingRestoreInterface.premiumMonthly -> billingRestoreInterface.onPremiumMonthlyAvailable()
                }
            }
        } else {
            billingRestoreInterface.onPremiumUnavailable()
        }
    }

    private fun queryOwnedPurchases() {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType("subs")
            .build()
        billingRestoreInterface.requireBillingClient()?.queryPurchasesAsync(params) { queryResult, owned ->
            if (queryResult.responseCode == 0) {
                owned.forEach { handleRestoredPurchase(it) }
            }
        }
    }

    private fun finishRestore() {
        billingRestoreInterface.onPremiumUnavailable()
        val act = billingRestoreInterface.hostActivity()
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
        billingRestoreInterface.requireBillingClient()?.queryPurchasesAsync(params, purchasesQueryListener)
        
        billingRestoreInterface.hostActivity()?.let {
            if (!it.isFinishing) {
                billingRestoreInterface.onBillingUpdated()
            }
        }
    }

    fun startRestore(billingRestoreInterface: BillingHost) {
        this.billingRestoreInterface = billingRestoreInterface
        val act = billingRestoreInterface.hostActivity()!!
        if (AndroidUtils.isPlayStoreInstalled(act)) {
            if (this.billingRestoreInterface.requireBillingClient() != null) {
                billingRestoreInterface.requireBillingClient()!!.startConnection(RestoreSetupListener())
            }
        } else {
            finishRestore()
        }
    }
}
