// Stand-in for the config that Pangle's TTAdSdk.init stores and TTAdSdk.start reads (the ad SDK
// is not served), under the invented name AppMethodHandler imports.
package adsupport

object TtAdConfigHolder {
    @JvmStatic
    var config: TtAdConfig? = null
}
