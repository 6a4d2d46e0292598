/*
 * Launches the main activity with no network and checks that the start-up provider and update
 * checks let it keep running. Exactly one dialog fragment must appear; after it is dismissed, only
 * the home fragment remains and no crash passed through com.google.android classes.
 */
package selnerex.com.selnerex.activities

import androidx.fragment.app.DialogFragment
import app.common.EncryptedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import selnerex.com.selnerex.AppStart
import selnerex.com.selnerex.Steps
import app.backup.HomeFragment

@RunWith(RobolectricTestRunner::class)
class StartChecksTest {

    /** Offline, the security provider reports no Play services (its dialog, dismissed) and no update flow starts. */
    @Test
    fun providerAndUpdateChecksLeaveHomeRunning() {
        // Uncaught exceptions from any thread are collected here instead of ending the run, so
        // background failures can be checked at the end.
        val crashes = java.util.Collections.synchronizedList(ArrayList<Throwable>())
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            val main = AppStart.launch() as MainActivity
            Steps.settle(1500)
            val dialog = main.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
            assertTrue(dialog.dialog!!.isShowing)
            dialog.dialog!!.dismiss()
            Steps.settle(100)
            assertFalse(main.isFinishing)
            assertTrue(main.supportFragmentManager.fragments.single() is HomeFragment)
            // displayedTime_ must still read 0, the same as the default for a missing key, so the
            // start flow stored no value under it.
            assertEquals(0L, EncryptedPrefs(main, "CommonCode", "SelneRex").getLong("displayedTime_", 0))
            // A collected crash fails the run only if its own stack or its cause's stack contains
            // a com.google.android class; other crashes are ignored.
            assertTrue(crashes.none { e -> e.stackTrace.any { it.className.startsWith("com.google.android") } ||
                e.cause?.stackTrace.orEmpty().any { it.className.startsWith("com.google.android") } })
        } finally {
            // Restored in finally, so a failed assertion does not leave the collecting handler
            // installed for later tests in the same JVM.
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
