// Stand-in for the QQ SDK's OEM login settings (the QQ SDK is not served), under the invented
// name AppMethodHandler imports.
package qqconfig

object QqConfig {
    @JvmStatic var oemLogin = false
    @JvmStatic var channelId: String? = null
    @JvmStatic var channel: String? = null
    @JvmStatic var extra: String? = null
}
