/*
 * Suspends to report whether NetworkUtils considers the given context online.
 */
package app.alarm

import android.content.Context
import app.common.NetworkUtils

suspend fun alarmPermissionCheck(context: Context) = NetworkUtils.isOnline(context)
