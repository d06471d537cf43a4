// Stand-in for Pangle's com.bytedance.sdk.openadsdk.TTAdNative (the ad SDK is not served): the
// reward video load listener that AppMethodHandler's RewardAdListener implements.
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }
}
