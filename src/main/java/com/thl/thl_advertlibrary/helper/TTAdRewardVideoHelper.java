/*
 * showWaterModel looks up the first stored advert for location "Lock". It initialises Pangle with
 * that advert's param_0 as the app id, loads a rewarded video for its param_1 slot, and shows it
 * on the activity once loaded. Results reach the listener: onPlayComplete when the video finishes,
 * onSkip on a load error or when the ad closes.
 */
package com.thl.thl_advertlibrary.helper;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.thl.thl_advertlibrary.config.TTAdConfigManager;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

/**
 * Plays the rewarded video of the stored "Lock" advert through the Pangle SDK.
 */
public class TTAdRewardVideoHelper {
    private final Activity activity;
    private TTAdVideoListener listener;

    public TTAdRewardVideoHelper(Activity activity) {
        this.activity = activity;
    }

    public void showWaterModel(TTAdVideoListener listener) {
        this.listener = listener;
        AdvertModel advert = AdvertUtils.searchFirstAdvertByLocation("Lock");
        // With no stored advert the method returns quietly and the listener is never called, so a
        // caller waiting for onSkip or onPlayComplete gets nothing.
        if (advert == null) {
            return;
        }
        // Only the code id is set on this slot; unlike the splash slot, no accepted size is given.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(advert.getAdvert_param_1()).build();
        TTAdConfigManager.init(activity, advert.getAdvert_param_0()).createAdNative(activity)
                .loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        listener.onSkip();
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onVideoComplete() {
                                // A watched video reports onPlayComplete, and closing the ad then
                                // reports onSkip as well, so a full watch produces both callbacks.
                                listener.onPlayComplete();
                            }

                            @Override
                            public void onAdClose() {
                                listener.onSkip();
                            }
                        });
                        // The video is shown as soon as it loads, on the activity given to the
                        // constructor.
                        ad.showRewardVideoAd(activity);
                    }
                });
    }

    public interface TTAdVideoListener {
        void onSkip();

        void onPlayComplete();
    }
}
