// Stand-in for Pangle's TTAdSdk, TTAdManager and TTAdNative (the ad SDK is not served), under
// the invented names AppMethodHandler imports. initialize reports success to its callback; a
// reward video request loads a video that plays to the end and closes. It grants no reward:
// onRewardVerify comes only when a test sets grantReward.
package adsupport

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

class TtAdSdk private constructor() {

    interface InitCallback {
        fun success()
        fun fail(code: Int, message: String?)
    }

    var initialized = false
        private set

    fun initialize(context: Context?, config: TtAdConfig, callback: InitCallback) {
        if (context == null) {
            callback.fail(4000, "context is null")
            return
        }
        initialized = config.enabled
        callback.success()
    }

    fun adManager(): AdManager = AdManager()

    class AdManager {
        fun createAdNative(context: Context): AdNative = AdNative()
    }

    class AdNative {
        fun loadRewardVideoAd(params: RewardAdParams, listener: TTAdNative.RewardVideoAdListener) {
            val ad = RewardVideo()
            listener.onRewardVideoAdLoad(ad)
            listener.onRewardVideoCached()
            listener.onRewardVideoCached(ad)
        }
    }

    private class RewardVideo : TTRewardVideoAd() {
        private var listener: TTRewardVideoAd.RewardAdInteractionListener? = null

        override fun setRewardAdInteractionListener(listener: TTRewardVideoAd.RewardAdInteractionListener?) {
            this.listener = listener
        }

        override fun showRewardVideoAd(activity: Activity?) {
            val l = listener ?: return
            l.onAdShow()
            l.onVideoComplete()
            if (grantReward) {
                l.onRewardVerify(true, 1, null, 0, null)
            }
            l.onAdClose()
        }
    }

    companion object {
        /** Set by a test only: the next shown videos grant their reward. */
        @JvmStatic
        var grantReward = false

        @JvmStatic
        val instance = TtAdSdk()
    }
}
