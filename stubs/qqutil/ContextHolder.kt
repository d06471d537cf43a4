// Stand-in for the QQ SDK's global context holder (the QQ SDK is not served), under the invented
// name AppMethodHandler imports; ApiReporter.create sets it.
package qqutil

import android.content.Context

object ContextHolder {
    @JvmStatic
    var appContext: Context? = null
}
