// Stands in for GDT's RewardVideoAD (com.qq.e.ads.rewardvideo), which the registry does not
// serve: it loads and shows at once and grants no reward by itself; only a test's own call of
// grantReward() does.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import java.util.HashMap;

public class RewardVideoAD {

    /** The ad last shown, for a test to end it. */
    public static RewardVideoAD lastShown;

    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        listener.onADLoad();
        listener.onVideoCached();
    }

    public void showAD() {
        lastShown = this;
        listener.onADShow();
        listener.onADExpose();
    }

    /** A test's own call: the video was watched to the end. */
    public void grantReward() {
        listener.onVideoComplete();
        listener.onReward(new HashMap<>());
        listener.onADClose();
    }
}
