/*
 * Runs Google Play Billing subscription purchases for a host passed in as SubscriptionListener,
 * which holds the BillingClient, the activity and the product list. initialize stores that host
 * and connects. A successful setup queries the monthly and annual product details, stores them
 * back on the host and ranks them by price, so two formatted labels reach onPricesLoaded.
 * purchaseItem starts the Play flow for a stored product, and results come back through
 * purchasesUpdatedListener, which acknowledges and grants purchases by product id or turns failure
 * codes into AdManager calls. initialize must run first, because every other path reads the
 * lateinit host.
 */
package app.billing

import android.os.Handler
import android.os.Looper
import app.ads.AdManager
import app.common.AndroidUtils
import app.listeners.SubscriptionListener
import selnerex.com.selnerex.R
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

object BillingManager {
    /**
     * Limits response code 1 to one AdManager.loadAd call: it is cleared when an ad load starts
     * and set again by resetErrorFlag 300 ms after each such response.
     */
    private var canShowError = true
    lateinit var billingMethodsInterface: SubscriptionListener
    /**
     * These are positions in getProducts() for the pricier and cheaper subscription; only
     * updatePrices rewrites them, and until prices load index 1 counts as cheaper.
     */
    var pricierIndex = 0
        private set
    var cheaperIndex = 1
        private set
    
    private val acknowledgeListener = AcknowledgePurchaseResponseListener { result -> onAcknowledgeResponse(result) }

    /**
     * The callback for queryPurchases ignores both the result and the returned purchases.
     */
    private val purchasesQueryListener = PurchasesResponseListener { _, _ -> }

    /**
     * It forwards updates into onPurchasesUpdated, but only if it is the listener of the
     * BillingClient that provideBillingClient returns.
     */
    val purchasesUpdatedListener = PurchasesUpdatedListener { result, purchases ->
        onPurchasesUpdated(result, purchases)
    }

    class BillingSetupListener : BillingClientStateListener {
        override fun onBillingSetupFinished(result: BillingResult) {
            // Only code 0 goes on to the product query, so any other setup result leaves prices
            // unloaded.
            onSetupSucceeded(result)
        }

        /**
         * A dropped connection is not retried here; purchaseItem then sees isReady false and takes
         * the ad path.
         */
        override fun onBillingServiceDisconnected() {
        }
    }

    private fun queryProductDetails(params: QueryProductDetailsParams) {
        // A null client skips the query, and no prices appear.
        billingMethodsInterface.provideBillingClient()?.queryProductDetailsAsync(params) { billingResult, productDetails ->
            onProductDetailsResponse(billingResult, productDetails)
        }
    }

    private fun onProductDetailsResponse(result: BillingResult, productDetails: List<ProductDetails>) {
        // Posting to the main looper keeps the listener and UI work on the main thread, whatever
        // thread the callback arrives on. The response code is not checked, so on failure the list
        // is empty and showPrices is skipped.
        Handler(Looper.getMainLooper()).post {
            handleProductDetails(productDetails)
        }
    }

    private fun handleProductDetails(details: List<ProductDetails>) {
        // Later steps read the host's stored list, not this callback's list, so tier indexes
        // follow the order that setProducts keeps.
        billingMethodsInterface.setProducts(details)

        val productDetailsList = billingMethodsInterface.getProducts()
        if (productDetailsList.isNotEmpty()) {
            showPrices()
        }
    }

    private fun showBillingError() {
        billingMethodsInterface.getHostActivity()?.let { AdManager.showAd(it) }
    }

    private fun onAcknowledgeResponse(result: BillingResult) {
        // Code 0 means OK. For a purchase that arrived unacknowledged, onPurchaseCompleted fires
        // here as well as at the end of handlePurchase.
        if (result.responseCode == 0) {
            billingMethodsInterface.onPurchaseCompleted()
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Acknowledgement is asynchronous, and the grant below does not wait for
            // acknowledgeListener.
            if (!purchase.isAcknowledged && billingMethodsInterface.provideBillingClient() != null) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingMethodsInterface.provideBillingClient()!!.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener)
            }

            // Only the first product id is matched. A getter that returns null never matches, and
            // an id that matches none of the four still reaches onPurchaseCompleted.
            val productId = purchase.products[0].toString()
            when (productId) {
                billingMethodsInterface.getMonthlyProductId() -> billingMethodsInterface.onMonthlyPremiumPurchased()
                billingMethodsInterface.getAnnualProductId() -> billingMethodsInterface.onAnnualPremiumPurchased()
                billingMethodsInterface.getLifetimeProductId() -> billingMethodsInterface.onLifetimePurchased()
                billingMethodsInterface.getAdFreeProductId() -> billingMethodsInterface.onAdFreePurchased()
            }
            billingMethodsInterface.onPurchaseCompleted()
        } else {
            purchase.purchaseState
        }
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // onPurchaseCancelled runs for every result, success included, before the code is
        // examined.
        billingMethodsInterface.onPurchaseCancelled()
        // These are Play Billing response codes: -1 SERVICE_DISCONNECTED, 0 OK, 1 USER_CANCELED, 2
        // SERVICE_UNAVAILABLE, 7 ITEM_ALREADY_OWNED and 12 NETWORK_ERROR. Any other code does
        // nothing.
        when (result.responseCode) {
            -1 -> showBillingError()
            0 -> {
                if (purchases != null) {
                    for (p in purchases) {
                        handlePurchase(p)
                    }
                }
            }
            1 -> {
                if (canShowError) {
                    canShowError = false
                    billingMethodsInterface.getHostActivity()?.let { AdManager.loadAd(it) }
                }
                // A reset is posted on every code 1. For example, two cancellations 100 ms apart
                // load one ad, and the flag comes back 300 ms after each.
                Handler(Looper.getMainLooper()).postDelayed({ resetErrorFlag() }, 300)
            }
            2 -> showBillingError()
            7 -> {
                if (purchases != null) {
                    for (p in purchases) {
                        handlePurchase(p)
                    }
                } else {
                    // With no list, already-owned subscriptions are fetched again and granted
                    // through handlePurchase.
                    queryOwnedPurchases()
                }
            }
            12 -> {
                billingMethodsInterface.getHostActivity()?.let {
                    AdManager.showAdThen(it) { doNothing() }
                }
            }
        }
    }

    private fun resetErrorFlag() {
        canShowError = true
    }

    private fun queryOwnedPurchases() {
        val billingClient = billingMethodsInterface.provideBillingClient() ?: return
        val params = QueryPurchasesParams.newBuilder()
            .setProductType("subs")
            .build()
        billingClient.queryPurchasesAsync(params) { queryResult, owned ->
            if (queryResult.responseCode == 0) {
                // Each owned purchase is handled on the main looper, and a non-zero query result
                // is dropped.
                Handler(Looper.getMainLooper()).post {
                    owned.forEach { handlePurchase(it) }
                }
            }
        }
    }

    private fun doNothing() {}

    /**
     * The product must be a subscription with at least one offer, otherwise the !! or [0] throws.
     * The first offer's token is the one used.
     */
    private fun launchPurchaseFlow(product: ProductDetails) {
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product)
                .setOfferToken(product.subscriptionOfferDetails!![0].offerToken)
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        val activity = billingMethodsInterface.getHostActivity()
        val billingClient = billingMethodsInterface.provideBillingClient()

        // Without an activity or client the flow is skipped, and the host is not told.
        if (activity != null && billingClient != null) {
            billingClient.launchBillingFlow(activity, billingFlowParams)
        }
    }

    private fun queryPurchases() {
        if (billingMethodsInterface.provideBillingClient() != null) {
            val params = QueryPurchasesParams.newBuilder()
                .setProductType("subs")
                .build()
            billingMethodsInterface.provideBillingClient()!!.queryPurchasesAsync(params, purchasesQueryListener)
        }
    }

    private fun showPrices() {
        billingMethodsInterface.getHostActivity()?.runOnUiThread { updatePrices() }
    }

    private fun updatePrices() {
        // Needs at least two ProductDetails, each with an offer and a pricing phase; with only one
        // product, index 1 throws.
        val productDetailsList = billingMethodsInterface.getProducts().filterIsInstance<ProductDetails>()

        val firstOriginalPriceStr = productDetailsList[1].subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice
        // Only digits are kept, so "$4.99" becomes 499 and "$39.99" becomes 3999. With 499 at
        // index 1 and 3999 at index 0, firstInt is not greater, so cheaperIndex is 1 and
        // pricierIndex is 0.
        val firstInt = firstOriginalPriceStr.filter { it.isDigit() }.toInt()

        val secondOriginalPriceStr = productDetailsList[0].subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice
        val secondInt = secondOriginalPriceStr.filter { it.isDigit() }.toInt()

        if (firstInt > secondInt) {
            cheaperIndex = 0
            pricierIndex = 1
        } else {
            cheaperIndex = 1
            pricierIndex = 0
        }

        // The cheaper product's price goes into the per_month string and the pricier one into
        // per_year, each as the format argument.
        val firstPrice = String.format(
            billingMethodsInterface.getHostActivity()!!.getString(R.string.per_month),
            productDetailsList[cheaperIndex].subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice
        )
        val secondPrice = String.format(
            billingMethodsInterface.getHostActivity()!!.getString(R.string.per_year),
            productDetailsList[pricierIndex].subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice
        )
        billingMethodsInterface.onPricesLoaded(firstPrice, secondPrice)
    }

    private fun onSetupSucceeded(result: BillingResult) {
        if (result.responseCode == 0) {
            val skuList = mutableListOf<QueryProductDetailsParams.Product>()

            // A null id is left out of the query, so the product list can hold zero, one or two
            // entries; lifetime and ad-free details are never queried here.
            if (billingMethodsInterface.getMonthlyProductId() != null) {
                val first = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(billingMethodsInterface.getMonthlyProductId()!!)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
                skuList.add(first)
            }

            if (billingMethodsInterface.getAnnualProductId() != null) {
                val second = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(billingMethodsInterface.getAnnualProductId()!!)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
                skuList.add(second)
            }

            val productDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(skuList)
                .build()

            queryProductDetails(productDetailsParams)
        }
    }

    /**
     * The startup subscription query is sent before startConnection is requested.
     */
    fun initialize(billingMethodsInterface: SubscriptionListener) {
        this.billingMethodsInterface = billingMethodsInterface
        queryPurchases()

        billingMethodsInterface.provideBillingClient()?.startConnection(BillingSetupListener())
    }

    /**
     * tier is a position in getProducts(): an index past the end throws, and so does a cast of an
     * element that is not ProductDetails.
     */
    fun purchaseItem(tier: Int) {
        // With no ready client, the purchase is reported as cancelled and an ad is shown instead,
        // chosen by whether the Play Store is installed.
        if (billingMethodsInterface.provideBillingClient() == null || !billingMethodsInterface.provideBillingClient()!!.isReady) {
            billingMethodsInterface.onPurchaseCancelled()
            billingMethodsInterface.getHostActivity()?.let {
                if (AndroidUtils.isPlayStoreInstalled(it)) {
                    AdManager.showPurchaseAd(it)
                } else {
                    AdManager.showBillingAd(it)
                }
            }
        } else {
            if (billingMethodsInterface.getProducts().isNotEmpty()) {
                launchPurchaseFlow(billingMethodsInterface.getProducts()[tier] as ProductDetails)
            } else {
                billingMethodsInterface.onPurchaseCancelled()
            }
        }
    }
}
