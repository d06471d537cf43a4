// Stand-in for the loader step of Pangle's TTAdSdk.init (the ad SDK is not served), under the
// invented name AppMethodHandler imports: it keeps the application context.
package com.adshell.loader

import android.content.Context

object AdSdkInit {
    var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
