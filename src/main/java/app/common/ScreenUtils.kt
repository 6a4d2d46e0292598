package app.common

import android.content.Context
import android.content.res.Configuration

object ScreenUtils {
    fun isTablet(context: Context): Boolean {
        // The mask isolates the size bits. Size constants rise with screen size, so >= LARGE also
        // covers XLARGE, while UNDEFINED (0) gives false.
        val screenSize = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

        // Large (7-inch) and extra-large (10-inch+) screens count as tablets
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}
