// Stand-in for Pangle's TTAdConfig (the ad SDK is not served), under the invented name
// AppMethodHandler imports.
package adsupport

class TtAdConfig {
    var enabled = false
    var initConfig: Any? = null
}
