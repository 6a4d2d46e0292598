package app.listeners

import android.app.Activity
import com.android.billingclient.api.BillingClient

/**
 * Implemented by the upgrade screen that BillingManager buys for: it owns the billing client, keeps
 * the product details the store returned, names the four products and records each purchase.
 */
interface SubscriptionListener {
    fun provideBillingClient(): BillingClient
    fun getHostActivity(): Activity

    /** The ProductDetails of the two subscriptions, in the order the store returned them. */
    fun getProducts(): List<Any>
    fun setProducts(productList: List<Any>)

    fun getMonthlyProductId(): String
    fun getAnnualProductId(): String
    fun getLifetimeProductId(): String
    fun getAdFreeProductId(): String

    fun onMonthlyPremiumPurchased()
    fun onAnnualPremiumPurchased()
    fun onLifetimePurchased()
    fun onAdFreePurchased()

    /** A purchase went through (and was acknowledged). */
    fun onPurchaseCompleted()

    /** The store's formatted prices for the cheaper and the pricier subscription. */
    fun onPricesLoaded(monthly: String, yearly: String)

    /** The purchase flow ended without a purchase, or could not start. */
    fun onPurchaseCancelled()
}
