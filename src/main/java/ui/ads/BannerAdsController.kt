/*
 * Shows a network banner ad in a container and falls back to a local image banner when loading
 * fails. updateVisibility is the entry point: it hides the container for ad-free users and
 * otherwise starts a load. On failure, the ad view is hidden and a randomly picked image banner is
 * shown. Connectivity decides whether that image comes from the Android list or the Windows list.
 * A reload is then scheduled 55 seconds later. On success, the ad view is shown, the image is
 * hidden and the pending reload is removed. The loaded flag, handler and retry task are shared
 * between these callbacks, and cancelRetry lets the owner stop a queued reload.
 */
package ui.ads

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import app.alarm.ReminderUtils
import app.common.AdsProvider
import app.common.AndroidUtils
import app.common.CoroutineDispatchers
import app.common.NetworkUtils
import androidx.core.content.ContextCompat
import com.example.commoncodelibrary.model.AndroidAds
import com.example.commoncodelibrary.model.WindowsAds
import com.example.commoncodelibrary.utils.AdImageView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.security.SecureRandom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import selnerex.com.selnerex.R
import selnerex.com.selnerex.activities.UpgradeScreen

class BannerAdsController(
    private val adView: AdView,
    private val imgAds: AdImageView,
    private var llAds: LinearLayout,
    private val activity: Activity?
) {

    /**
     * Each list is fetched from AdsProvider on its first fallback and reused after that, so later
     * random picks draw from the same list.
     */
    private var androidAds: List<AndroidAds>? = null
    private var windowsAds: List<WindowsAds>? = null
    /**
     * Set to true only in onAdLoaded and cleared on failure; while it is true, loadAd does
     * nothing.
     */
    private var loaded = false
    private var handler: Handler? = null
    private var retryTask: Runnable? = null

    private fun loadWindowsBanner(position: Int) {
        activity?.let {
            // The drawable is resolved on the worker thread started by showWindowsBanner; only
            // setting it on the view is posted back to the UI thread.
            val drawable = ContextCompat.getDrawable(it, windowsAds!![position].bannerImageId)
            it.runOnUiThread {
                setBannerDrawable(drawable)
            }
        }
    }

    /**
     * Maps the item's id to a string resource that holds the URL to open; ids outside 1 to 4 do
     * nothing.
     */
    private fun onWindowsAdClick(position: Int, view: View) {
        val item = windowsAds!![position]

        when (item.id) {
            1 -> {
                val url = activity!!.getString(R.string.author_windows_store)
                AndroidUtils.openUrl(activity, url)
            }
            2 -> {
                val url = activity!!.getString(R.string.community_whatsapp)
                AndroidUtils.openUrl(activity, url)
            }
            3 -> {
                val url = activity!!.getString(R.string.codes_repository)
                AndroidUtils.openUrl(activity, url)
            }
            4 -> {
                val url = activity!!.getString(R.string.battery_saver_windows_store)
                AndroidUtils.openUrl(activity, url)
            }
        }
    }

    private fun setBannerDrawable(drawable: Drawable?) {
        imgAds.setImageDrawable(drawable)
    }

    private fun loadAndroidBanner(position: Int) {
        activity?.let {
            val drawable = ContextCompat.getDrawable(it, androidAds!![position].bannerImageId)
            it.runOnUiThread {
                applyBannerDrawable(drawable)
            }
        }
    }

    private fun applyBannerDrawable(drawable: Drawable?) {
        imgAds.setImageDrawable(drawable)
    }

    private fun onAndroidAdClick(position: Int, view: View) {
        // An id of 4 opens the in-app upgrade screen instead of a store link.
        if (androidAds!![position].id == 4) {
            val intent = Intent(activity, UpgradeScreen::class.java)
            activity?.startActivity(intent)
        } else
            try {
                // Tries the market URI first; if no activity can handle it, opens the Play Store
                // URI instead.
                activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(androidAds!![position].marketUri)))
            } catch (e: ActivityNotFoundException) {
                activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(androidAds!![position].playStoreUri)))
            }
    }

    private fun showAndroidBanner() {
        if (androidAds == null)
            androidAds = AdsProvider.getAdsWithPremium(4, arrayListOf(3, 1, 2))
        imgAds.visibility = View.VISIBLE
        // The index is drawn once and captured by both the loader thread and the click listener,
        // so a click acts on the same item whose image is shown.
        val position = SecureRandom().nextInt(androidAds!!.size)
        Thread { loadAndroidBanner(position) }.start()
        // Each call replaces the previous click listener on the image.
        imgAds.setOnClickListener {
            onAndroidAdClick(position, it)
        }
    }

    private fun showWindowsBanner() {
        if (windowsAds == null)
            windowsAds = AdsProvider.getWindowsAds()
        val position = SecureRandom().nextInt(windowsAds!!.size)
        imgAds.visibility = View.VISIBLE
        Thread { loadWindowsBanner(position) }.start()
        imgAds.setOnClickListener {
            onWindowsAdClick(position, it)
        }
    }

    private fun loadAd(linearLayout: LinearLayout) {
        if (!loaded)
            try {
                adView.loadAd(adRequest)

                // The listener is attached after loadAd is called and is replaced on every pass
                // through this method.
                adView.adListener = object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        loaded = false
                        adView.visibility = View.GONE

                        activity?.let {
                            val scope = CoroutineScope(CoroutineDispatchers.main)
                            scope.launch {
                                // Online shows an Android banner; offline shows a Windows banner.
                                if (NetworkUtils.isOnline(activity))
                                    showAndroidBanner()
                                else
                                    showWindowsBanner()
                            }
                        }

                        // The earlier task is removed through its own handler before both are
                        // replaced, so repeated failures leave only one reload queued.
                        cancelRetry()
                        // The handler is bound to the looper of the thread running this callback.
                        handler = Handler(Looper.myLooper()!!)
                        retryTask = Runnable {
                            loadAd(linearLayout)
                        }

                        // Retries after 55000 ms, which is 55 seconds; the reload goes ahead
                        // because loaded was just set to false.
                        handler?.postDelayed(retryTask!!, 55000)
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        adView.visibility = View.VISIBLE
                        imgAds.visibility = View.GONE
                        // Drops the queued reload now that an ad is showing.
                        handler?.removeCallbacks(retryTask!!)
                        loaded = true
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
    }

    fun updateVisibility() {
        // Ad-free users get the whole container hidden, and no load is started.
        if (ReminderUtils.isAdFree(activity))
            llAds.visibility = View.GONE
        else {
            // The ad view is shown and any fallback image from an earlier failure is hidden before
            // the new load begins.
            llAds.visibility = View.VISIBLE
            imgAds.visibility = View.GONE
            adView.visibility = View.VISIBLE

            loadAd(llAds)
        }
    }

    fun hide() {
        // Only the container is hidden; a queued reload still runs unless cancelRetry is called.
        llAds.visibility = View.GONE
    }

    fun cancelRetry() {
        retryTask?.let { handler?.removeCallbacks(it) }
    }

    companion object {

        /**
         * Built once and shared by every controller and every retry.
         */
        private val adRequest: AdRequest = AdRequest.Builder().build()


    }
}
