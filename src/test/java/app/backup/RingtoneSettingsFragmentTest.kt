/*
 * Checks the ringtone settings screen under Robolectric: each test opens it from MainActivity's
 * drawer, flips switches or taps cards, and reads back what was stored in the app's
 * EncryptedPrefs. Choosing a tone goes through pickTone, which answers the RingtoneManager picker
 * that the fragment starts for a result. The storage-permission test lowers Build.VERSION.SDK_INT
 * to reach the older path, then sets it again in finally, because the field is static and would
 * otherwise carry into later tests.
 */
package app.backup

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.common.EncryptedPrefs
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowVibrator
import org.robolectric.util.ReflectionHelpers
import selnerex.com.selnerex.AppStart
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.activities.MainActivity

/** Drawer → Ringtone settings; each choice lands in the preferences the alarm code reads. */
@RunWith(RobolectricTestRunner::class)
class RingtoneSettingsFragmentTest {
    private lateinit var main: MainActivity
    private lateinit var view: View
    private val prefs: EncryptedPrefs get() = (main.application as MyApplication).prefs_!!

    @Before
    fun open() {
        main = AppStart.launch() as MainActivity
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.menu_ringtone_settings, 0)
        // The drawer's fragment transaction only runs when the main looper is idled, so the view
        // lookup has to come after this.
        shadowOf(Looper.getMainLooper()).idle()
        view = main.supportFragmentManager.findFragmentById(R.id.content_container)!!.requireView()
    }

    /** The picker answers with one of the device's alarm tones (a media file the player can open). */
    private fun pickTone(uri: Uri) {
        // MediaInfo(1000, 0) gives the URI a 1000 ms duration and no preparation delay, so a
        // MediaPlayer opened on it prepares without error.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, uri), ShadowMediaPlayer.MediaInfo(1000, 0))
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        // Robolectric never runs the picker, so the OK result carrying the chosen URI is delivered
        // straight back to the activity.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri))
    }

    @Test
    fun soundVibrationToneAndSnooze() {
        view.findViewById<SwitchCompat>(R.id.scSound).performClick()
        // Each getBoolean default is the opposite of the expected value, so the assertion only
        // passes if the switch actually wrote the key.
        assertFalse(prefs.getBoolean("is_sound", true))
        assertEquals(0.5f, view.findViewById<View>(R.id.clAlarmTone).alpha)
        // With sound off, the tone row is dimmed to 0.5 alpha and card_one is disabled; the next
        // click turns sound back on for the rest of the test.
        assertFalse(view.findViewById<View>(R.id.card_one).isEnabled)
        view.findViewById<SwitchCompat>(R.id.scSound).performClick()

        view.findViewById<SwitchCompat>(R.id.scVibration).performClick()
        assertFalse(prefs.getBoolean("is_vibrate_enabled", true))
        view.findViewById<SwitchCompat>(R.id.scVibration).performClick()
        assertTrue(prefs.getBoolean("is_vibrate_enabled", false))
        assertTrue((shadowOf(main.getSystemService(android.os.Vibrator::class.java)) as ShadowVibrator).isVibrating)

        view.findViewById<View>(R.id.card_one).performClick()
        val tone = Uri.parse("content://media/internal/audio/media/12")
        pickTone(tone)
        assertEquals(tone.toString(), prefs.getString("alarm_uri", null))

        view.findViewById<View>(R.id.card_two).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<ListView>(R.id.listLayout)
        // Clicking list item 1 must store 30; the default of 15 in getInt means the value can only
        // have come from the click.
        shadowOf(list).performItemClick(1)
        assertEquals(30, prefs.getInt("snooze_time_in_seconds", 15))
        assertEquals("30 " + main.getString(R.string._seconds), view.findViewById<TextView>(R.id.tvSnoozeTime).text)
    }

    @Test
    fun belowAndroid13TheToneNeedsTheStoragePermission() {
        // S_V2 is one level below Android 13, so card_one must ask for READ_EXTERNAL_STORAGE
        // before the picker opens.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S_V2)
        try {
            view.findViewById<View>(R.id.card_one).performClick()
            val request = shadowOf(main).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
            shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            // Robolectric doesn't answer permission requests, so the grant is applied to the
            // shadow application and the result is forwarded with the request's own code.
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            pickTone(Uri.parse("content://media/internal/audio/media/13"))
            assertEquals("content://media/internal/audio/media/13", prefs.getString("alarm_uri", null))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
    }
}
