// Stand-in for Pangle's AdSlot (the ad SDK is not served), under the invented name
// AppMethodHandler imports: the fields it sets for a reward video request.
package adsupport

class RewardAdParams {
    var adId: String? = null
    var adCount = 1
    var supportDeepLink = true
    var videoMuted = false
    var imageWidth = 0
    var imageHeight = 0
    var expressWidth = 0.0f
    var expressHeight = 0.0f
    var mediaExtra: String? = null
    var userId: String? = null
    var orientation = 0
    var autoPlay = true
    var primeRit: String? = null
    var adLoadSeq = 0
    var creativeId: String? = null
    var ext: String? = null
    var bidAdm: String? = null
    var nativeAdType = 0
    var userData: String? = null
    var rewardName: String? = null
    var adLoadType: AdLoadType? = null
    var linkId: String? = null
    var rewardAmount = 0
}
