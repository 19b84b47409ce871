/*
 * Answers connectivity questions from the platform's active network info, which is read anew on
 * every call.
 */
package com.meltarix.portal.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

@Suppress("DEPRECATION")
class ConnectivityManagerWrapper(context: Context) {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val activeNetwork: NetworkInfo?
        get() = connectivityManager.activeNetworkInfo

    fun isConnectedToInternet() = activeNetwork?.isConnected == true

    fun hasWifi() = isConnectedVia(ConnectivityManager.TYPE_WIFI)

    fun hasMobileInternet() = isConnectedVia(ConnectivityManager.TYPE_MOBILE)

    /**
     * The subtype of the active network, or unknown when there is none.
     */
    fun getActiveNetworkType() = activeNetwork?.subtype ?: TelephonyManager.NETWORK_TYPE_UNKNOWN

    /**
     * Needs both a connection and a matching type, so a network that is still connecting gives
     * false, as does no active network.
     */
    private fun isConnectedVia(type: Int) = activeNetwork?.let { it.isConnected && it.type == type } == true
}
