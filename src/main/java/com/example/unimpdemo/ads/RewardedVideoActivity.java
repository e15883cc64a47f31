/*
 * Reward video screen: it makes the status bar transparent, reads the JS callback from the intent,
 * starts TTAdRewardVideoHelper with a listener, then checks for a "Lock" advert. If none exists it
 * reports "ad_finish" and closes; otherwise the listener's onSkip reports "ad_finish" and closes
 * once the helper calls it.
 */
package com.example.unimpdemo.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.thl.thl_advertlibrary.helper.TTAdRewardVideoHelper;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import io.dcloud.feature.sdk.DCUniMPJSCallback;

public class RewardedVideoActivity extends AppCompatActivity {
    private TTAdRewardVideoHelper ttAdRewardVideoHelper;
    private String TAG = getClass().getSimpleName();
    private AdvertModel advertModel;
    private DCUniMPJSCallback dcUniMPJSCallback;
    /**
     * Set by onPlayComplete. Both branches of onSkip send the same "ad_finish", so the mini
     * program receives the same answer whether or not the video finished.
     */
    private boolean playCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(this);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("dcUniMPJSCallback");
            if (bundle != null) {
                dcUniMPJSCallback = bundle.getParcelable("dcUniMPJSCallback");
            }
        }
        ttAdRewardVideoHelper = new TTAdRewardVideoHelper(this);
        Log.d(TAG, "initData() called");
        // ttAdVideoListener is a field initialiser, which runs before onCreate, so it is already
        // non-null here.
        ttAdRewardVideoHelper.showWaterModel(ttAdVideoListener);
        advertModel = AdvertUtils.searchFirstAdvertByLocation("Lock");
        if (advertModel == null) {
            if (dcUniMPJSCallback != null) {
                dcUniMPJSCallback.invoke("ad_finish");
            }
            finish();
            return;
        }
        loadAd();
    }

    /**
     * On API 21 and up the status bar turns transparent with content laid out beneath it; on 19
     * and 20 it only becomes translucent; below 19 nothing changes.
     */
    public static void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect,
            // and FLAG_TRANSLUCENT_STATUS is cleared first because it overrides the colour.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    TTAdRewardVideoHelper.TTAdVideoListener ttAdVideoListener = new TTAdRewardVideoHelper.TTAdVideoListener() {
        @Override
        public void onSkip() {
            if (playCompleted) {
                // Each invoke is wrapped so an exception from the callback cannot stop finish from
                // running.
                try {
                    if (dcUniMPJSCallback != null) {
                        dcUniMPJSCallback.invoke("ad_finish");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (dcUniMPJSCallback != null) {
                        dcUniMPJSCallback.invoke("ad_finish");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            finish();
        }

        @Override
        public void onPlayComplete() {
            playCompleted = true;
            Log.d(TAG, "onPlayComplete() called");
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
        // The helper reference is dropped on stop, and nothing in this screen recreates it.
        ttAdRewardVideoHelper = null;
    }


    /**
     * 加载广告
     */
    private void loadAd() {
        // Only re-reads the "Lock" advert into advertModel; onCreate has already checked that it
        // is non-null.
        advertModel = AdvertUtils.searchFirstAdvertByLocation("Lock");
    }

}
