/*
 * Launches the app under Robolectric as a device would, and provides the helpers other tests
 * share. launch creates the startup and image-loading content providers under their authorities,
 * adds external storage and the FileProvider, and builds the launcher activity. It then advances
 * the main looper two seconds and builds whatever activity the splash started. visibleTexts walks
 * a view tree depth first and collects the non-blank text of shown TextViews. main starts three
 * local services, runs Host through JUnitCore, prints failure traces and exits with 0 or 1.
 */
package selnerex.com.selnerex

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.startup.InitializationProvider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import selnerex.com.selnerex.activities.StartingScreen
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The app's start under Robolectric, its host (README: Start): the Application from the manifest, the
 * startup provider, then the launcher activity; after StartingScreen's 2 s it prints what the screen shows
 * and writes target/screen.png.
 */
object AppStart {
    @JvmStatic
    fun main(args: Array<String>) {
        rxnav.RxNavStandIn.start()
        feedback.FeedbackStandIn.start() // the feedback service (stubs/feedback), sets app.network.baseUrl
        drive.DriveStandIn.start()
        val result = JUnitCore.runClasses(Host::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    /** Starts the app as Android would and returns the activity in front once the splash is done. */
    fun launch(): Activity {
        // Each provider is created under the authority given here, so these strings must match the
        // authorities the app resolves at runtime.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.medical_reminder.androidx-startup")
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, "com.medical_reminder.com.squareup.picasso")
        // The device's primary external storage (reports are written to its media folder) and the app's FileProvider.
        ShadowEnvironment.addExternalDir("sdcard")
        // GET_META_DATA returns the ProviderInfo with its meta-data, which FileProvider reads for
        // its path rules. The !! fails the launch if no provider is declared under this authority.
        Robolectric.buildContentProvider(FileProvider::class.java).create(RuntimeEnvironment.getApplication().packageManager
            .resolveContentProvider("com.medical_reminder.provider", PackageManager.GET_META_DATA)!!)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.medical_reminder", StartingScreen::class.java.name)
        val splash = Robolectric.buildActivity(StartingScreen::class.java, launcher).setup().get()
        // Two seconds of looper time, with no real waiting, let the splash's delayed start fire.
        // If it started nothing, the splash itself is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val next = shadowOf(splash).nextStartedActivity ?: return splash
        // The next activity is named only by a class string, so it is loaded by name and built
        // through its full lifecycle with that same intent.
        val activityClass = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(activityClass, next).setup().get()
    }

    /**
     * A view that is not shown, or has a hidden parent, contributes nothing. TextView subclasses
     * such as buttons match before ViewGroup, and blank texts are dropped. For a group holding a
     * shown "A" and a hidden "B", the result is ["A"].
     */
    fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * NATIVE graphics mode makes draw render real pixels into the bitmap.
     */
    @RunWith(RobolectricTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    class Host {
        @Test
        fun start() {
            val activity = launch()
            val root = activity.window.decorView
            println("Activity: " + activity.javaClass.name)
            println("Title: " + activity.title)
            visibleTexts(root).forEach { println("  " + it) }
            // coerceAtLeast(1) keeps createBitmap from throwing when the decor view has a width or
            // height of 0.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target").mkdirs()
            FileOutputStream(File("target/screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen: target/screen.png")
        }
    }
}
