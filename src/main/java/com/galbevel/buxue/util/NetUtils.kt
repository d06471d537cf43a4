/*
 * Reports whether Wi-Fi or mobile data is connected by asking ConnectivityManager for the
 * NetworkInfo of each network type.
 */
package com.galbevel.buxue.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

object NetUtils {
    /**
     * 返回当前网络类型
     *
     * @return 0：wifi网络    1：移动网络
     */ //当前无网络 返回-1
    fun getCurrentNetType(mContext: Context): Int {
        val type = -1
        val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        val gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        // Wi-Fi is checked first, so with both connected the result is 0; a null NetworkInfo
        // counts as not connected.
        if (wifi != null && wifi.state == NetworkInfo.State.CONNECTED) {
            return 0
        } else if (gprs != null && gprs.state == NetworkInfo.State.CONNECTED) {
            return 1
        }
        return type
    }
}
