package appchannel

import android.content.Context
import android.content.pm.PackageManager

/**
 * The distribution channel the app was built for: the UMENG_CHANNEL meta-data of the manifest,
 * or "" when it has none.
 */
object ChannelHelper {

    @JvmStatic
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL") ?: ""
    }
}
