/*
 * Checks the main activity under Robolectric. Start-up lands on HomeFragment for an unpaid user,
 * and drawer items either swap the fragment in content_container or start other activities. Every
 * Home tile and start-up entry opens an activity that can itself be built from its intent. Back
 * returns Home first and then asks to quit, and an unsupported system language falls back to
 * English. Fragment checks run the main looper after each action. Started activities come from the
 * shadow's queue, polled for about two seconds where a tile works off the main thread.
 */
package selnerex.com.selnerex.activities

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.backup.BackupFragment
import app.backup.HomeFragment
import app.backup.RingtoneSettingsFragment
import app.promo.FeedbackFragment
import app.promo.MoreAppsFragment
import app.promo.ShareFragment
import com.example.commoncodelibrary.activities.TutorialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import promo.AppInfoFragment
import selnerex.com.selnerex.AppStart
import selnerex.com.selnerex.R
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * launch returns a plain Activity, and the cast fails if it is not MainActivity.
     */
    private fun start() = AppStart.launch() as MainActivity

    /**
     * The fragment currently in the content container, or null if there is none.
     */
    private fun MainActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.content_container)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The next activity started, waiting for work the screen does off the main thread. */
    private fun MainActivity.started(): Intent {
        // Up to 100 tries, 20 ms apart, about two seconds in all. The non-local return leaves
        // started with the first intent found.
        repeat(100) {
            idle()
            shadowOf(this).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no activity started")
    }

    @Test
    fun startShowsSplashThenHomeUnpaid() {
        val activity = start()
        assertTrue(activity.shown() is HomeFragment)
        assertTrue(activity.findViewById<android.view.View>(R.id.doctorsButton).isShown)
        // An unpaid user sees the upgrade entry in the drawer.
        assertTrue(activity.binding.navigationView.menu.findItem(R.id.menu_upgrade).isVisible)
    }

    @Test
    fun drawerEntriesOpenTheirScreens() {
        val activity = start()
        val fragments = mapOf(
            R.id.menu_settings to BackupFragment::class.java,
            R.id.menu_ringtone_settings to RingtoneSettingsFragment::class.java,
            R.id.menu_more_apps to MoreAppsFragment::class.java,
            R.id.menu_feedback to FeedbackFragment::class.java,
            R.id.menu_share to ShareFragment::class.java,
            R.id.menu_about to AppInfoFragment::class.java,
        )
        // Entries open one after another without going back Home, so each must replace whatever
        // fragment the previous one left.
        for ((item, screen) in fragments) {
            activity.binding.navigationView.menu.performIdentifierAction(item, 0)
            idle()
            assertEquals(screen, activity.shown()?.javaClass)
        }
        val activities = mapOf(
            R.id.menu_upgrade to UpgradeScreen::class.java,
            R.id.menu_privacy_policy to TutorialActivity::class.java,
        )
        for ((item, screen) in activities) {
            activity.binding.navigationView.menu.performIdentifierAction(item, 0)
            idle()
            // nextStartedActivity removes the intent from the queue, so each check sees only its
            // own start.
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        activity.binding.headerBar.profileContainer.performClick()
        assertEquals(MyInformationScreen::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** With nothing saved yet, the appointment and medication tiles open their add screens. */
    @Test
    fun everyScreenReachedFromTheStartOpens() {
        val activity = start()
        val opened = mutableListOf<Intent>()
        for (tile in listOf(R.id.doctorsButton, R.id.appointmentsButton, R.id.medicationsButton, R.id.historyButton)) {
            activity.findViewById<android.view.View>(tile).performClick()
            // Tiles may start their screen after background work, so the polling helper is used.
            // Drawer items and the header are read right after idling.
            opened += activity.started()
        }
        for (item in listOf(R.id.menu_upgrade, R.id.menu_privacy_policy)) {
            activity.binding.navigationView.menu.performIdentifierAction(item, 0)
            idle()
            opened += shadowOf(activity).nextStartedActivity
        }
        activity.binding.headerBar.profileContainer.performClick()
        opened += shadowOf(activity).nextStartedActivity
        // Each intent is turned back into an activity and fully set up. This checks that every
        // target actually starts from the intent it was given, not just that it was named.
        val screens = opened.map { intent ->
            val type = Class.forName(intent.component!!.className).asSubclass(android.app.Activity::class.java)
            org.robolectric.Robolectric.buildActivity(type, intent).setup().get().javaClass
        }
        assertEquals(listOf(DoctorsActivity::class.java, AppointmentDetailsScreen::class.java, MedicationDetailScreen::class.java,
            HistoryScreen::class.java, UpgradeScreen::class.java, TutorialActivity::class.java, MyInformationScreen::class.java), screens)
    }

    @Test
    fun backFromAScreenReturnsHomeThenAsksToQuit() {
        val activity = start()
        activity.binding.navigationView.menu.performIdentifierAction(R.id.menu_about, 0)
        idle()
        // The first back leaves the About fragment for Home. The second, on Home, shows a quit
        // dialog whose positive button finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(activity.shown() is HomeFragment)

        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "fr")
    fun unsupportedLanguageRunsInEnglish() {
        val activity = start()
        // The system locale stays French, while the default Locale and the UI strings are English.
        assertEquals("fr", android.content.res.Resources.getSystem().configuration.locales[0].language)
        assertEquals(Locale.ENGLISH.language, Locale.getDefault().language)
        assertEquals("Doctors", activity.findViewById<android.widget.TextView>(R.id.doctorsButton).text.toString())
    }
}
