/*
 * Reports whether the device is online. The active network's capabilities must include both
 * INTERNET and VALIDATED; no active network, or no capabilities for it, gives false.
 */
package app.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

object NetworkUtils {

    private fun getActiveNetworkCapabilities(context: Context): NetworkCapabilities? {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: Network? = connectivityManager.activeNetwork
        return activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
    }

    /**
     * INTERNET alone only says the network is meant to reach the internet; VALIDATED means the
     * system's connectivity check on it succeeded.
     */
    private fun isInternetValidated(capabilities: NetworkCapabilities): Boolean {
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    fun isOnline(context: Context): Boolean {
        val capabilities = getActiveNetworkCapabilities(context) ?: return false
        return isInternetValidated(capabilities)
    }
}
