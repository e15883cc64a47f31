/*
 * Stand-in for the Pangle ad SDK's entry (the ad service is not rebuilt): init keeps the app id.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager adManager;

    public static void init(Context context, String appId) {
        adManager = new TTAdManager(appId);
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
