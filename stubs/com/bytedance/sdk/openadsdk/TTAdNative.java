/*
 * Stand-in for the Pangle ad SDK's ad loader (the ad service is not rebuilt). Results are posted to
 * the main thread as the SDK's are: an empty app id or code id gives onError, otherwise the ad
 * loads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdNative {
    private final Context context;
    private final String appId;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNative(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    private boolean valid(AdSlot adSlot) {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(adSlot.getCodeId());
    }

    /**
     * In this stub the timeout is ignored and onTimeout never fires, unlike Pangle, whose loader
     * calls onTimeout when loading runs past it.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        main.post(() -> {
            if (valid(adSlot)) {
                listener.onSplashAdLoad(new TTSplashAd(context));
            } else {
                listener.onError(40006, "empty app id or code id");
            }
        });
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        main.post(() -> {
            if (valid(adSlot)) {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            } else {
                listener.onError(40006, "empty app id or code id");
            }
        });
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }
}
