// Stand-in for the starter step of Pangle's TTAdSdk.start (the ad SDK is not served), under the
// invented name AppMethodHandler imports: it marks the SDK started.
package com.adshell.starter

object AdSdkStart {
    var started = false

    @JvmStatic
    fun start() {
        started = true
    }
}
