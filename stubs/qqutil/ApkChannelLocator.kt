// Stand-in for the QQ SDK's lookup of the installed package file (the QQ SDK is not served),
// under the invented name AppMethodHandler imports.
package qqutil

import android.content.Context

object ApkChannelLocator {
    @JvmStatic
    fun findApkPath(context: Context): String? = context.applicationInfo?.sourceDir
}
