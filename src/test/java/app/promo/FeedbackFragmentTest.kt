/*
 * Runs the feedback screen end to end against FeedbackStandIn, which each test instance starts in
 * a field initializer and stops after the test. Each test reaches the screen through
 * feedbackScreen, which marks the network as validated before launching and opening the drawer
 * entry. The Activity extensions set the stars, text, recommend box and e-mail. submit then waits
 * past the screen's tap guard, clicks, and polls until the progress bar is no longer visible.
 * Tests then check the JSON bodies in server.received, the latest toast and the latest dialog.
 */
package app.promo

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import feedback.FeedbackStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import selnerex.com.selnerex.AppStart
import selnerex.com.selnerex.R
import selnerex.com.selnerex.Steps

@RunWith(RobolectricTestRunner::class)
class FeedbackFragmentTest {
    /**
     * JUnit 4 creates one instance per test method, so every test gets its own server whose
     * received list starts empty.
     */
    private val server = FeedbackStandIn.start()

    @After
    fun stop() = server.stop()

    private fun feedbackScreen(): Activity {
        Steps.online()
        val main = AppStart.launch()
        Steps.drawer(main, R.id.menu_feedback)
        return main
    }

    private fun Activity.stars(n: Int) {
        val bar = findViewById<RatingBar>(R.id.ratingBar)
        // Touches the bar at the middle of star n. With a width of 500 and 5 stars, n = 5 gives x
        // = 500 * 4.5 / 5 = 450, inside the fifth star's band of 400 to 500. Only ACTION_DOWN is
        // sent, so the test relies on that event alone setting the rating.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.width * (n - 0.5f) / bar.numStars, 1f, 0))
    }

    private fun Activity.submit() {
        // Steps.settle runs the 2100 ms as 42 rounds of a 50 ms sleep followed by idling the main
        // looper.
        Steps.settle(2100) // the screen ignores a tap within 2 s of the last one
        findViewById<View>(R.id.btnSubmit).performClick()
        // The loop ends once the progress bar is no longer visible, or after Steps.until's default
        // of 10 s without failing.
        Steps.until { findViewById<View>(R.id.progressBar).visibility != View.VISIBLE }
    }

    private fun Activity.sendFiveStars(text: String, email: String) {
        stars(5)
        findViewById<EditText>(R.id.etFeedback).setText(text)
        // performClick toggles the box, so calling this twice in one test would leave it unchecked
        // again.
        findViewById<CheckBox>(R.id.cbRecommend).performClick()
        findViewById<EditText>(R.id.etEmailID).setText(email)
        submit()
    }

    /** Five stars, text and e-mail are posted to the feedback service; then the review prompt shows. */
    @Test
    fun fiveStarFeedbackIsSentAndAsksForReview() {
        val main = feedbackScreen()
        main.sendFiveStars("Reminds me on time", "ann@mail.com")

        // single() also checks that exactly one request reached the service.
        val sent = server.received.single()
        assertEquals(5.0, sent.get("rating").asDouble, 0.0)
        assertEquals("Reminds me on time", sent.get("feedback").asString)
        assertEquals("ann@mail.com", sent.get("email").asString)
        assertEquals("Not Subscribed", sent.get("subscriptionDetails").asString)
        assertEquals(main.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast())
        // Kept as a lambda so Steps.until can poll it. It is true only while the latest dialog is
        // showing and its visible texts include the review message. A missing or dismissed dialog
        // gives an empty list and false.
        val asksReview = {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
                ?.let { AppStart.visibleTexts(it) }.orEmpty().contains(main.getString(R.string.review_dialog_message))
        }
        Steps.until(done = asksReview)
        assertTrue(asksReview())

        // "Rate now" with the Play Store installed opens the app's store page
        shadowOf(main.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.vending"; applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending"; enabled = true } })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The start is read from the application shadow, not the activity's, after a short settle
        // lets the button's handler run.
        Steps.settle(100)
        val store = shadowOf(main.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.medical_reminder", store.dataString)
    }

    /** An address with a long top-level domain, and the space a keyboard leaves after it, is accepted and sent trimmed. */
    @Test
    fun longDomainEmailWithTrailingSpaceIsSent() {
        val main = feedbackScreen()
        main.sendFiveStars("Good", "ann@clinic.health ")
        assertEquals("ann@clinic.health", server.received.single().get("email").asString)
    }

    /** Feedback the service refuses (five stars, no text) shows the failure, keeps the screen and asks no review. */
    @Test
    fun refusedFeedbackShowsFailureAndStays() {
        val main = feedbackScreen()
        main.sendFiveStars("", "ann@mail.com")
        assertEquals(main.getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast())
        // Half a second gives any review dialog time to appear, so its absence is not only a
        // matter of timing.
        Steps.settle(500)
        val shown = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { AppStart.visibleTexts(it) }.orEmpty()
        // Both must hold. isShown is false if the button or any of its parents is hidden, so a
        // screen that closed after the failure fails the test.
        assertTrue(main.getString(R.string.review_dialog_message) !in shown && main.findViewById<View>(R.id.btnSubmit).isShown)
    }

    /** Submit waits for stars or text; the counter counts to 500; a wrong e-mail shows its error and sends nothing. */
    @Test
    fun emptyTextCounterAndWrongEmail() {
        val main = feedbackScreen()
        val submit = main.findViewById<View>(R.id.btnSubmit)
        // With no stars and no text the button starts disabled.
        assertFalse(submit.isEnabled)
        val text = main.findViewById<EditText>(R.id.etFeedback)
        // Whitespace-only text counts as empty, so three spaces keep the button disabled.
        text.setText("   ")
        assertFalse(submit.isEnabled)
        text.setText("Good")
        assertTrue(submit.isEnabled)
        val counter = main.findViewById<TextView>(R.id.tvCharCounter)
        // The counter reads length/500, so "Good" gives 4/500.
        assertEquals("4/500", counter.text.toString())
        // The field cuts 600 characters down to 500, and at the limit the counter switches to the
        // limit message instead of showing 500/500.
        text.setText("x".repeat(600))
        assertEquals(500, text.length())
        assertEquals(main.getString(R.string.char_limit_reached), counter.text.toString())

        main.findViewById<CheckBox>(R.id.cbRecommend).performClick()
        // An address with nothing after the domain part fails validation, so received stays empty
        // even after submit has waited.
        main.findViewById<EditText>(R.id.etEmailID).setText("ann@mail")
        main.submit()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvEmailError).visibility)
        assertTrue(server.received.isEmpty())
    }
}
