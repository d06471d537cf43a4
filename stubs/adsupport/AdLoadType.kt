// Stand-in for Pangle's TTAdLoadType (the ad SDK is not served), under the invented name
// AppMethodHandler imports.
package adsupport

enum class AdLoadType { UNKNOWN, PRELOAD, LOAD }
