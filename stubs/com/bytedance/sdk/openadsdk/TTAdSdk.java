// Stands in for Pangle's TTAdSdk (com.bytedance.sdk.openadsdk), which the registry does not
// serve. Its ad network hands out a reward video that shows and grants no reward by itself:
// only a test's own call of TTRewardVideoAd.grantReward() does.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    public interface TTAdManager {
        TTAdNative createAdNative(Context context);
    }

    private static final TTAdManager manager = context -> (adSlot, listener) -> {
        TTRewardVideoAd ad = new TTRewardVideoAd();
        listener.onRewardVideoAdLoad(ad);
        listener.onRewardVideoCached();
        listener.onRewardVideoCached(ad);
    };

    public static TTAdManager getAdManager() {
        return manager;
    }
}
