/*
 * Drives the main activity's navigation drawer and checks what each entry shows or starts. The
 * first test covers the more-apps list and the share chooser. The second covers the about screen,
 * the privacy-policy player and the policy web page. Each test launches the app through
 * AppStart.launch and opens an entry with Steps.drawer. It then reads the started intents with
 * Steps.started, which drains the activity's start queue, so each call sees only the starts made
 * since the previous call. Steps.open builds a started activity through its full lifecycle so it
 * can be inspected.
 */
package app.promo

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.commoncodelibrary.activities.ActivityWebView
import com.example.commoncodelibrary.activities.TutorialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import selnerex.com.selnerex.AppStart
import selnerex.com.selnerex.R
import selnerex.com.selnerex.Steps

@RunWith(RobolectricTestRunner::class)
class DrawerScreensTest {

    /** More apps lists the sister apps (store page) and tutorials (player); Share app opens the chooser. */
    @Test
    fun moreAppsAndShare() {
        val main = AppStart.launch()
        Steps.drawer(main, R.id.menu_more_apps)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        val texts = AppStart.visibleTexts(list)
        assertTrue(texts.containsAll(listOf("Call For Help", "Vision Enhancer", "Senior Safety Phone")))
        // The first row is a sister app. Its click must leave exactly one start, a store intent,
        // and single() fails if the click started nothing or more than one activity.
        list.getChildAt(0).performClick()
        assertEquals("market://details?id=com.call_for_help", Steps.started(main).single().dataString)
        // The last row is a tutorial, so its click opens TutorialActivity with a video id rather
        // than a store page.
        list.getChildAt(list.childCount - 1).performClick()
        val tutorial = Steps.started(main).single()
        assertEquals(TutorialActivity::class.java.name, tutorial.component!!.className)
        assertTrue(tutorial.getStringExtra("VIDEO_ID")!!.endsWith(".mp4"))

        Steps.drawer(main, R.id.menu_share)
        // The share button wraps its ACTION_SEND intent in a chooser, so the send intent is read
        // back from the chooser's EXTRA_INTENT.
        main.findViewById<android.view.View>(R.id.shareButton).performClick()
        val chooser = Steps.started(main).single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // This typed getParcelableExtra overload exists only from API 33, so the test runs on a
        // Robolectric SDK of 33 or higher.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
    }

    /** About shows name and tier; the privacy policy plays in the tutorial player and opens as a web page. */
    @Test
    fun aboutAndPrivacyPolicy() {
        val main = AppStart.launch()
        Steps.drawer(main, R.id.menu_about)
        // About is shown inside the main activity, so its texts are collected from the whole decor
        // view.
        assertTrue(AppStart.visibleTexts(main.window.decorView).containsAll(listOf("Medical Reminder", "Basic 4.3")))

        Steps.drawer(main, R.id.menu_privacy_policy)
        // isFinishing stays false only if the player did not close itself during onCreate through
        // onResume.
        val player = Steps.open(Steps.started(main).single())
        assertTrue(player is TutorialActivity)
        assertFalse(player.isFinishing)

        Steps.drawer(main, R.id.menu_feedback)
        // The policy link is a ClickableSpan inside the text, so the single span's onClick is
        // called directly instead of a touch at its position.
        val link = main.findViewById<TextView>(R.id.tvPrivacyPolicy)
        (link.text as Spanned).getSpans(0, link.length(), ClickableSpan::class.java).single().onClick(link)
        val page = Steps.open(Steps.started(main).single())
        assertTrue(page is ActivityWebView)
        assertEquals(main.getString(R.string.privacy_policy), page.title.toString())
        // The content frame's first child is taken as the WebView, and the shadow's lastLoadedUrl
        // is the URL it was asked to load.
        assertEquals(main.getString(R.string.privacy_policy_url),
            shadowOf(page.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.webkit.WebView).lastLoadedUrl)
    }
}
