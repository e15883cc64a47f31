/*
 * Runs once when the process starts, before any activity. It keeps the application context in a
 * static field for getContext(), then initialises LitePal storage and the DCUniMP SDK.
 */
package com.example.unimpdemo.app;

import android.app.Application;
import android.content.Context;

import org.litepal.LitePal;

import io.dcloud.feature.sdk.DCUniMPSDK;

/**
 * Initialises the advert store and the uni SDK that UniActivity waits for.
 */
public class UNIUniApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other initialisations; getContext() returns null until onCreate has run.
        context = getApplicationContext();
        LitePal.initialize(this);
        DCUniMPSDK.getInstance().initialize(this);
    }
}
