/*
 * Holds app-wide mutable state in one object: text, timestamps, an index, on/off flags, vibration
 * and media handles, and bitmaps, plus the IO and Main coroutine dispatchers under the names
 * settings and preferences. Callers read and write the fields directly, and nothing here orders
 * those writes, so the last writer wins. isInteger is a standalone parse check. createOptionItems
 * builds a fresh list of UnitFormat entries each time it is called and needs a Context to look up
 * their strings.
 */
package app.alarm

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Vibrator
import android.util.Log
import app.history2.UnitFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import selnerex.com.selnerex.R

/**
 * As a Kotlin object there is one instance per process, created on first access, so every field
 * returns to its initializer after the process restarts.
 */
object AppSettings {
    @Volatile
    var message: String = ""

    var lastTime: Long = -1L

    /**
     * Holds Dispatchers.IO, the shared pool meant for blocking work, so disk or network calls
     * launched on it stay off the main thread.
     */
    val settings: CoroutineDispatcher = Dispatchers.IO

    /**
     * Holds Dispatchers.Main, which runs on the Android main thread; work done on settings must
     * switch back here before touching views.
     */
    val preferences: MainCoroutineDispatcher = Dispatchers.Main

    var selectedIndex: Int = -1

    var flashEnabled: Boolean = false

    var startTime:Long=0L

    var adsDisabled: Boolean = false

    /**
     * Null until some caller stores a Vibrator, so readers must handle null, for example with ?.
     * calls.
     */
    var vibrator: Vibrator?=null

    /**
     * A MediaPlayer held here stays referenced, with its native resources, until it is released
     * and this field is set back to null.
     */
    var mediaPlayer: MediaPlayer?=null

    var musicEnabled: Boolean = false

    var soundEnabled: Boolean = false

    /**
     * Bitmaps stored in this object stay reachable for the life of the process, so each keeps its
     * pixel memory until the field is replaced or cleared.
     */
    var backgroundBitmap: Bitmap? = null

    var logoBitmap: Bitmap? = null

    /** Path of the photo picked from the gallery, for the crop screen. */
    var selectedImage: String? = null

    /**
     * Reports whether s parses as a base-10 Int through toInt. For example, "42" and "-7" give
     * true, while "", "4.2" and "2147483648" (one past Int.MAX_VALUE) give false.
     */
    fun isInteger(s: String): Boolean {
        try {
            // The parsed value is discarded; only whether toInt throws decides the result.
            s.toInt()
            return true
        } catch (ex: NumberFormatException) {
            // A failed parse is logged at debug level under the tag TAG and falls through to
            // return false.
            Log.d("TAG", "isInteger: e = " + ex.localizedMessage)
        } catch (ex: NullPointerException) {
            Log.d("TAG", "isInteger: e = " + ex.localizedMessage)
        }
        return false
    }

    /**
     * Returns a new list on every call, so callers may change it freely. With a null context no
     * strings can be looked up, and the result is an empty list rather than null.
     */
    fun createOptionItems(context: Context?): ArrayList<UnitFormat> {
        return if (context != null) {
            // Builds thirteen entries in the order written here, not sorted by their first Int (1,
            // 0, 7, 4, ...). Each one passes two Ints, the second usually an R.drawable id, and
            // four strings from context.getString, read at call time so they follow that context's
            // current configuration. Some entries reuse one string id in several slots.
            arrayListOf(
                UnitFormat(
                    1,
                    2131231436,
                    context.getString(2131952374),
                    context.getString(2131952375),
                    context.getString(2131952376),
                    context.getString(R.string.angel)
                ),
                (
                        UnitFormat(
                            0,
                            R.drawable.bt_face,
                            context.getString(2131951749),
                            context.getString(2131951748),
                            context.getString(2131951750),
                            context.getString(2131951748)
                        )
                        ),
                (
                        UnitFormat(
                            7,
                            R.drawable.notification_burst,
                            context.getString(2131951746),
                            context.getString(2131951745),
                            context.getString(2131951747),
                            context.getString(2131951745),
                            )
                        ),
                (
                        UnitFormat(
                            4,
                            R.drawable.stars_information,
                            context.getString(2131952374),
                            context.getString(2131952375),
                            context.getString(2131952376),
                            context.getString(R.string.calendar)
                        )
                        ),
                (
                        UnitFormat(
                            3,
                            R.drawable.ic_light_pole,
                            context.getString(2131952062),
                            context.getString(2131952061),
                            context.getString(2131952063),
                            context.getString(R.string.image_cropper)
                        )
                        ),
                (
                        UnitFormat(
                            5,
                            R.drawable.ic_water_wave,
                            context.getString(2131951824),
                            context.getString(2131951823),
                            context.getString(2131951825),
                            context.getString(2131951823)
                        )
                        ),
                (
                        UnitFormat(
                            11,
                            R.drawable.trail_tail,
                            context.getString(2131951952),
                            context.getString(2131951951),
                            context.getString(2131951953),
                            context.getString(2131951822)


                        )
                        ),
                (
                        UnitFormat(
                            8,
                            R.drawable.ic_map_helmet,
                            context.getString(2131952062),
                            context.getString(2131952061),
                            context.getString(2131952063),
                            context.getString(R.string.meal)


                        )
                        ),
                (
                        UnitFormat(
                            9,
                            R.drawable.inventory,
                            context.getString(2131952276),
                            context.getString(2131952275),
                            context.getString(2131952277),
                            context.getString(2131951979)
                        )
                        ),
                (
                        UnitFormat(
                            12,
                            R.drawable.ic_headphones,
                            context.getString(2131951919),
                            context.getString(2131951919),
                            context.getString(2131951919),
                            context.getString(R.string.bt_label)
                        )
                        ),
                (
                        UnitFormat(
                            13,
                            R.drawable.ic_tv_sync,
                            context.getString(2131952201),
                            context.getString(2131952201),
                            context.getString(2131952201),
                            context.getString(R.string.auto_wake_up)
                        )
                        ),
                (
                        UnitFormat(
                            6,
                            2131231446,
                            context.getString(2131952364),
                            context.getString(2131952364),
                            context.getString(2131952364),
                            context.getString(R.string.battles)
                        )
                        ),
                (
                        UnitFormat(
                            10,
                            R.drawable.ic_deal,
                            context.getString(2131952364),
                            context.getString(2131952364),
                            context.getString(2131952364),
                            context.getString(R.string.deal)
                        )
                        )
            )
        } else {
            // If context is null, return an empty ArrayList
            ArrayList()
        }
    }
}
