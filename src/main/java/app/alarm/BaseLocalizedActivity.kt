/*
 * Makes each subclass activity use the locale from ReminderUtils.getSupportedLocale by wrapping
 * the base context before the activity reads its resources.
 */
package app.alarm

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

abstract class BaseLocalizedActivity : androidx.appcompat.app.AppCompatActivity() {

    private fun localizedContext(context: Context): Context {
        val locale = ReminderUtils.getSupportedLocale()
        // This also changes the process-wide default locale, not only this context.
        Locale.setDefault(locale)

        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)

        return context.createConfigurationContext(config)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(localizedContext(newBase))
    }
}
