/*
 * Stand-in for the Pangle ad SDK's splash ad (the ad service is not rebuilt): its view is a plain
 * blank one.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class TTSplashAd {
    private final View splashView;

    TTSplashAd(Context context) {
        splashView = new View(context);
        splashView.setBackgroundColor(Color.rgb(255, 214, 102));
        splashView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getSplashView() {
        return splashView;
    }

    /**
     * This is empty in this stub, while in Pangle it turns off the SDK's own countdown on the
     * splash.
     */
    public void setNotAllowSdkCountdown() {
    }

    public void startClickEye() {
    }
}
