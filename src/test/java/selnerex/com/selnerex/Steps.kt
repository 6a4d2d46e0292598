package selnerex.com.selnerex

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.google.android.material.navigation.NavigationView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Steps the tests share: a validated network, drawer entries, waiting for the app's coroutines. */
object Steps {
    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Runs the main looper while background work (IO coroutines, OkHttp, loader threads) finishes. */
    fun settle(ms: Long = 1000) {
        repeat((ms / 50).toInt()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
    }

    /** Like [settle], until [done] holds (at most [ms]). */
    fun until(ms: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) settle(50)
    }

    fun drawer(main: Activity, itemId: Int) {
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The app's own activity starts of [from], in order (permission requests left out). */
    fun started(from: Activity): List<Intent> = generateSequence { shadowOf(from).nextStartedActivity }
        .filter { it.`package` != "org.robolectric.permissioncontroller" }.toList()

    fun open(intent: Intent): Activity = Robolectric.buildActivity(
        Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
}
