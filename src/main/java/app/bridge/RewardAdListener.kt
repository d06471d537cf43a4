package app.bridge

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.galbevel.buxue.MainActivity
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

/**
 * Plays a reward video for showAd (Pangle) or showGdtAd (GDT) and replies to the call once:
 * true when the video closes after granting its reward, false when it closes without one, an
 * error when it fails to load or play.
 */
class RewardAdListener private constructor(
    private val rewarded: Ref.BooleanRef,
    private val result: MethodChannel.Result,
    private val activity: MainActivity,
    private val pangleAd: Ref.ObjectRef<Any?>?,
    private val gdtAd: Ref.ObjectRef<RewardVideoAD>?
) : TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener, RewardVideoADListener {

    private var replied = false

    /** Pangle: the loaded ad is kept in [ad]. */
    constructor(rewarded: Ref.BooleanRef, result: MethodChannel.Result, ad: Ref.ObjectRef<Any?>, activity: MainActivity) :
            this(rewarded, result, activity, ad, null)

    /** GDT: [ad] holds the ad being loaded. */
    constructor(ad: Ref.ObjectRef<RewardVideoAD>, result: MethodChannel.Result, rewarded: Ref.BooleanRef, activity: MainActivity) :
            this(rewarded, result, activity, null, ad)

    private fun reply(answer: MethodChannel.Result.() -> Unit) {
        if (!replied) {
            replied = true
            result.answer()
        }
    }

    // Pangle load
    override fun onError(code: Int, message: String?) = reply { error("AD_ERROR", message, code) }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
        pangleAd?.element = ad
        ad?.setRewardAdInteractionListener(this)
        ad?.showRewardVideoAd(activity)
    }

    override fun onRewardVideoCached() {}

    override fun onRewardVideoCached(ad: TTRewardVideoAd?) {}

    // Pangle play
    override fun onAdShow() {}

    override fun onAdVideoBarClick() {}

    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?) {
        rewarded.element = rewardVerify
    }

    override fun onSkippedVideo() {}

    override fun onVideoError() = reply { error("AD_ERROR", "reward video failed to play", null) }

    override fun onAdClose() = reply { success(rewarded.element) }

    // GDT
    override fun onADLoad() {
        gdtAd?.element?.showAD()
    }

    override fun onVideoCached() {}

    override fun onADShow() {}

    override fun onADExpose() {}

    override fun onReward(map: MutableMap<String, Any>?) {
        rewarded.element = true
    }

    override fun onADClick() {}

    override fun onVideoComplete() {}

    override fun onADClose() = reply { success(rewarded.element) }

    override fun onError(error: AdError?) = reply { error("AD_ERROR", error?.errorMsg, error?.errorCode) }
}
