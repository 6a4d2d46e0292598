/*
 * Sets up process-wide state at app start: encrypted preferences, an optional forced locale, the
 * Room database, the country list and Clarity analytics. When the device language is unsupported,
 * attachBaseContext, which runs before onCreate, swaps in a localized base context, and onCreate
 * applies the default locale again. The application context is kept weakly so getContext can hand
 * it out.
 */
package selnerex.com.selnerex

import app.alarm.ReminderUtils
import app.common.EncryptedPrefs
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.example.commoncodelibrary.phonenumberfield.CountryDropdown
import com.microsoft.clarity.Clarity
import com.microsoft.clarity.ClarityConfig
import io.sentry.android.core.performance.AppStartMetrics
import java.lang.ref.WeakReference
import java.util.Locale
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

open class MyApplication : Application() {

    /**
     * Stays null until onCreate assigns it.
     */
    var prefs: EncryptedPrefs? = null

    val prefs_: EncryptedPrefs?
        get() = prefs

    override fun onCreate() {
        // Paired with the post-create call at the end so Sentry times the whole setup.
        AppStartMetrics.onApplicationCreate(this)
        super.onCreate()

        prefs = EncryptedPrefs(applicationContext, "SelneRexPrefs", "SelneRex")

        //Force Locale
        if (!ReminderUtils.isSupportedLanguage()) {
            // The returned context is discarded; this call only sets the default Locale.
            createLocalizedContext(this)
        }

        applicationContextRef = WeakReference(applicationContext)

        //Initialize Room Database
        SelneRexRoomDB.getInstance(applicationContext)

        //Initialize CountryDropdown
        CountryDropdown.populateCountries()

        //Clarity
        var clarityConfig = ClarityConfig("YOUR_CLARITY_PROJECT_ID")
        Clarity.initialize(applicationContext, clarityConfig)

        AppStartMetrics.onApplicationPostCreate(this)
    }

    private fun createLocalizedContext(context: Context): Context {
        val locale = ReminderUtils.getSupportedLocale()
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    override fun attachBaseContext(newBase: Context) {
        val context = if (!ReminderUtils.isSupportedLanguage()) {
            createLocalizedContext(newBase)
        } else {
            newBase
        }
        super.attachBaseContext(context)
    }

    companion object {
        /**
         * Null before onCreate, so getContext returns null then.
         */
        private var applicationContextRef: WeakReference<Context>? = null
            private set

        fun getContext(): Context? {
            return applicationContextRef?.get()
        }
    }


}
