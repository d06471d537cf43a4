// Stands in for Pangle's TTRewardVideoAd (com.bytedance.sdk.openadsdk): showing it tells the
// listener the ad is up; the reward comes only from a test's own call of grantReward().
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {

    /** The ad last shown, for a test to end it. */
    public static TTRewardVideoAd lastShown;

    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        lastShown = this;
        if (listener != null) {
            listener.onAdShow();
        }
    }

    /** A test's own call: the video was watched to the end and the reward verified. */
    public void grantReward() {
        if (listener != null) {
            listener.onVideoComplete();
            listener.onRewardVerify(true, 1, "reward", 0, null);
            listener.onAdClose();
        }
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }
}
