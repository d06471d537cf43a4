// Stand-in for GDT's com.qq.e.ads.rewardvideo.RewardVideoAD (the ad SDK is not served). loadAD
// reports the video loaded; showAD plays it to the end and closes it. It grants no reward:
// onReward comes only when a test sets grantReward.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import java.util.HashMap;

public class RewardVideoAD {
    /** Set by a test only: the next shown videos grant their reward. */
    public static boolean grantReward = false;

    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this(context, posId, listener);
    }

    public void loadAD() {
        listener.onADLoad();
        listener.onVideoCached();
    }

    public void showAD() {
        listener.onADShow();
        listener.onADExpose();
        listener.onVideoComplete();
        if (grantReward) {
            listener.onReward(new HashMap<>());
        }
        listener.onADClose();
    }
}
