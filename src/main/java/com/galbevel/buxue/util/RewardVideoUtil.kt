/*
 * Loads and immediately shows a rewarded video from either TTAdSdk or RewardVideoAD, and reports
 * progress to an OnRewardVideoListener; it also decides when a user whose VIP has expired must see
 * the unlock dialog. loadRewardVideo picks the first SDK from App.videoAd.ad_channel, and a load
 * or playback error there falls back once to the other SDK, while an error in the fallback goes to
 * the listener. Each load attempt and each shown ad logs a MobclickAgent event. The last loaded
 * ads sit in shared fields, and the unlock deadline and reward count live in SharedPreferences
 * through Preference delegates.
 */
package com.galbevel.buxue.util

import android.app.Activity
import android.util.Log
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.galbevel.buxue.App
import com.galbevel.buxue.manager.AccountManager
import com.galbevel.buxue.manager.AppManager
import com.galbevel.buxue.widget.dialog.UnlockAppDialog
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import com.umeng.analytics.MobclickAgent

object RewardVideoUtil {

    /**
     * Epoch-millisecond unlock deadline stored under app_lock_time; checkRewardAndShow treats the
     * app as locked once it is earlier than the current time, so the default 0 means locked.
     */
    var allLockState: Long by Preference("app_lock_time", 0L)

    /**
     * The practice unlock's count of rewarded videos, in the same pref "app_reward_time" that
     * UnlockPractiseDialog counts shown ads in.
     */
    private var rewardTime: Int by Preference("app_reward_time", 0)

    /**
     * Reads the stored count through the delegate and commits the sum at once; for example, 2
     * stored plus count 1 saves 3.
     */
    fun addRewardTime(count: Int) {
        rewardTime += count
    }
    /**
     * Hold the most recently loaded ad of each SDK and are replaced by every new load.
     */
    internal var mttRewardVideoAd: TTRewardVideoAd? = null
    internal var tencentRewardVideoAd: RewardVideoAD? = null
    /**
     * Recreated on each TT load from the activity's application context.
     */
    private var mTTAdNative: TTAdNative? = null

    /**
     * Returns true when the caller should not go on: for an expired VIP, either no activity is
     * current or the unlock dialog was just shown. The dialog needs App.videoAd with show_ad 1 and
     * a deadline already past; example: allLockState one minute ahead returns false with nothing
     * shown, while the default 0 shows the dialog. When isVipExpired is false, or App.videoAd is
     * null, the result is false.
     */
    fun checkRewardAndShow(): Boolean {
        if (AccountManager.isVipExpired()) {
            AppManager.appManager.currentActivity() ?: return true
            App.videoAd?.let {
                if (it.show_ad == 1 && allLockState < System.currentTimeMillis()) {
                    UnlockAppDialog(AppManager.appManager.currentActivity()!!).show()
                    return true
                }
            }
        }
        return false
    }

    /**
     * A null App.videoAd or any ad_channel other than 1 starts with TTAdSdk; only 1 starts with
     * RewardVideoAD.
     */
    fun loadRewardVideo(context: Activity, listener: OnRewardVideoListener) {
        if (App.videoAd?.ad_channel == 1) {
            loadTencentRewardVideoAd(context, listener)
        } else {
            loadTTRewardVideo(context, listener)
        }
    }

    /**
     * Calls onLoading before loading; the ad is shown from onADLoad as soon as it arrives, and the
     * later listener calls come from the SDK callbacks below.
     */
    internal fun loadTencentRewardVideoAd(
        activity: Activity,
        listener: OnRewardVideoListener
    ) {
        listener.onLoading()
        tencentRewardVideoAd = RewardVideoAD(
            activity,
            "TENCENT_REWARD_POS_ID",
            object : RewardVideoADListener {
                override fun onADLoad() {
                    Log.e("tencentreward", "adload")
                    tencentRewardVideoAd?.showAD()
                }

                override fun onVideoCached() {
                    Log.e("tencentreward", "videocache")
                }

                override fun onADShow() {
                    Log.e("tencentreward", "adshow")
                    MobclickAgent.onEvent(activity, "videoAD_request", HashMap<String, String>().apply {
                        this["action"] = "pangolin_success"
                    })
                    listener.onShow()
                }


                override fun onADExpose() {
                    Log.e("tencentreward", "adexpose")
                }

                // This reward callback is the only onSuccess on this path; closing the ad reports
                // nothing to the listener.
                override fun onReward(p0: MutableMap<String, Any>?) {
                    Log.e("tencentreward", "reward")
                    listener.onSuccess()
                }

                override fun onADClick() {
                }

                override fun onVideoComplete() {
                }

                override fun onADClose() {
                }

                // With ad_channel 1 this SDK was the first choice, so the error falls back to TT;
                // otherwise it was the fallback, and the listener gets the error, with its own
                // message when NetUtils finds no network (-1). Example: with ad_channel 2, TT
                // fails, this fails too, and the listener gets onError with no further retry.
                override fun onError(error: AdError?) {
                    if (App.videoAd?.ad_channel == 1) {
                        loadTTRewardVideo(activity, listener)
                    } else if (NetUtils.getCurrentNetType(activity) == -1) {
                        listener.onError("网络不可用")
                    } else {
                        listener.onError("本次赞助未完成，再次进行赞助吧！")
                    }
                    // A null error still logs the event, with an empty map.
                    val map = HashMap<String, String>().apply {
                        error?.apply {
                            put("code", error.errorCode.toString())
                            put("msg", error.errorMsg)
                        }
                    }
                    MobclickAgent.onEvent(
                        activity,
                        "TencentAdError",
                        map
                    )
                }
            },
            true
        ).also {
            it.loadAD()
        }
        // Logged once per load attempt, after loadAD is started.
        MobclickAgent.onEvent(activity, "videoAD_request", HashMap<String, String>().apply {
            this["action"] = "pangolin"
        })

    }

    /**
     * Mirrors the other loader with the channel test inverted: the ad is shown from
     * onRewardVideoAdLoad, and a load or video error falls back to RewardVideoAD only when
     * ad_channel is not 1.
     */
    internal fun loadTTRewardVideo(activity: Activity, listener: OnRewardVideoListener) {
        listener.onLoading()
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity.applicationContext)
        val adSlot = AdSlot.Builder().setCodeId("TT_REWARD_CODE_ID").build()
        mTTAdNative?.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            // Example: with ad_channel 1, RewardVideoAD already failed and this is the fallback,
            // so the error goes to the listener instead of looping back.
            override fun onError(i: Int, s: String?) {
                Log.e("ttreward", "error$i $s")
                if (App.videoAd?.ad_channel != 1) {
                    loadTencentRewardVideoAd(activity, listener)
                } else if (NetUtils.getCurrentNetType(activity) == -1) {
                    listener.onError("网络不可用")
                } else {
                    listener.onError("本次赞助未完成，再次进行赞助吧！")
                }
                val map = HashMap<String, String>().apply {
                    put("code", i.toString())
                    s?.let { put("msg", s) }
                }
                MobclickAgent.onEvent(
                    activity,
                    "TTadError",
                    map
                )
            }

            override fun onRewardVideoAdLoad(ttRewardVideoAd: TTRewardVideoAd?) {
                Log.e("ttreward", "loaded")
                mttRewardVideoAd = ttRewardVideoAd
                // The interaction listener is attached before showRewardVideoAd below, so the
                // show, reward and error callbacks of this ad reach the listener.
                mttRewardVideoAd?.setRewardAdInteractionListener(object :
                    TTRewardVideoAd.RewardAdInteractionListener {
                    override fun onAdShow() {
                        Log.e("ttreward", "adShow")
                        MobclickAgent.onEvent(activity, "videoAD_request", HashMap<String, String>().apply {
                            this["action"] = "tencent_success"
                        })
                        listener.onShow()
                    }

                    override fun onAdVideoBarClick() {
                        Log.e("ttreward", "adVideoBarClick")
                    }

                    override fun onAdClose() {
                        Log.e("ttreward", "adClose")
                    }

                    override fun onVideoComplete() {
                        Log.e("ttreward", "adComplete")
                    }

                    // A playback failure is handled like a load error, including the single
                    // fallback to the other SDK.
                    override fun onVideoError() {
                        Log.e("ttreward", "adError")
                        if (App.videoAd?.ad_channel != 1) {
                            loadTencentRewardVideoAd(activity, listener)
                        } else if (NetUtils.getCurrentNetType(activity) == -1) {
                            listener.onError("网络不可用")
                        } else {
                            listener.onError("本次赞助未完成，再次进行赞助吧！")
                        }

                        MobclickAgent.onEvent(activity, "TTadError", HashMap<String, String>().apply {
                            put("code", "videoError")
                        })
                    }

                    override fun onRewardVerify(
                        isVerify: Boolean, rewardAmount: Int, rewardName: String?,
                        errorCode: Int, errorMsg: String?
                    ) {
                        Log.e("ttreward", "verify")
                        listener.onSuccess()
                    }

                    // A skipped video counts as unfinished and sends the retry message, never
                    // onSuccess.
                    override fun onSkippedVideo() {
                        Log.e("ttreward", "skip")
                        listener.onError("本次赞助未完成，再次进行赞助吧！")
                    }
                })
                // Shown at once on the activity that started the load.
                mttRewardVideoAd?.showRewardVideoAd(activity)

            }

            override fun onRewardVideoCached(ttRewardVideoAd: TTRewardVideoAd?) {

            }

            override fun onRewardVideoCached() {
                Log.e("ttreward", "cached")
            }

        })
        // Logged once per TT load attempt, fallback attempts included.
        MobclickAgent.onEvent(activity, "videoAD_request", HashMap<String, String>().apply {
            this["action"] = "tencent"
        })
    }

    /**
     * onLoading runs once per SDK attempt, so a fallback calls it a second time; onShow, onSuccess
     * and onError come from SDK callbacks, and onError can arrive without onShow.
     */
    interface OnRewardVideoListener {

        fun onLoading()

        fun onShow()

        fun onError(msg: String)

        fun onSuccess()

    }
}
