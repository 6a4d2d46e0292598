// Stand-in for Microsoft Clarity (com.microsoft.clarity.Clarity), which no registry here serves:
// the session analytics SDK. It keeps the configuration and the current screen name in memory and
// sends nothing anywhere; only the members the app calls are here.
package com.microsoft.clarity

import android.content.Context

object Clarity {
    @Volatile
    var config: ClarityConfig? = null
        private set

    @Volatile
    var currentScreenName: String? = null
        private set

    @JvmStatic
    fun initialize(context: Context, config: ClarityConfig) {
        this.config = config
    }

    /** Like the SDK, a name set before initialize is dropped. */
    @JvmStatic
    fun setCurrentScreenName(screenName: String?) {
        if (config != null) {
            currentScreenName = screenName
        }
    }
}
