/*
 * Each call runs TTAdSdk.init again with the advert's app id and then returns the SDK manager. The
 * splash and reward-video code call it right before creating their ad loader.
 */
package com.thl.thl_advertlibrary.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Initialises the Pangle SDK with an advert's app id.
 */
public class TTAdConfigManager {

    public static TTAdManager init(Context context, String appId) {
        TTAdSdk.init(context.getApplicationContext(), appId);
        return TTAdSdk.getAdManager();
    }
}
