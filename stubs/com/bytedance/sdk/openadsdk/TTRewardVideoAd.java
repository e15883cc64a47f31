/*
 * Stand-in for the Pangle ad SDK's rewarded video (the ad service is not rebuilt): shown, it
 * "plays" to its end and closes, posted to the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored and nothing appears in this stub, while Pangle plays the video over
     * it.
     */
    public void showRewardVideoAd(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onVideoComplete());
        main.post(() -> listener.onAdClose());
    }

    public interface RewardAdInteractionListener {
        void onVideoComplete();

        void onAdClose();
    }
}
