// Stand-in for Pangle's app context holder (the ad SDK is not served), under the invented name
// AppMethodHandler imports.
package adsupport

import android.content.Context

object TtAppContextHolder {
    private var context: Context? = null

    @JvmStatic
    fun setContext(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun appContext(): Context? = context
}
