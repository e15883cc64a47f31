/*
 * Gate for the full-screen video ad: it looks up the first "Lock" advert, closes at once unless
 * that advert is type 13, and on the type-13 path keeps the JS callback and calls loadAd.
 */
package com.example.unimpdemo.ads;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import io.dcloud.feature.sdk.DCUniMPJSCallback;

public class VideoAdsActivity extends AppCompatActivity {
    private String TAG = getClass().getSimpleName();
    private AdvertModel advertModel;
    private DCUniMPJSCallback dcUniMPJSCallback;
    private boolean isFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        advertModel = AdvertUtils.searchFirstAdvertByLocation("Lock");
        // With no advert, or one of a type other than 13, "ad_finish" is sent when a callback was
        // passed, and the activity closes.
        if (advertModel == null || advertModel.getAdvert_type() != 13) {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getBundleExtra("dcUniMPJSCallback");
                if (bundle != null) {
                    // In this path the callback is read only so it can be told the ad is finished
                    // before closing.
                    dcUniMPJSCallback = bundle.getParcelable("dcUniMPJSCallback");
                    if (dcUniMPJSCallback != null) {
                        dcUniMPJSCallback.invoke("ad_finish");
                    }
                }
            }
            finish();
            // return stops the type-13 branch below from running after finish.
            return;
        }
        //类型
        if (advertModel.getAdvert_type() == 13)
        {
            // Only advert type 13 reads the callback and calls loadAd.
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getBundleExtra("dcUniMPJSCallback");
                if (bundle != null) {
                    dcUniMPJSCallback = bundle.getParcelable("dcUniMPJSCallback");
                }
            }
            // On this path nothing here invokes the callback or calls finish, so the screen stays
            // open.
            loadAd();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * 加载广告
     */
    private void loadAd() {
        // loadAd repeats the same lookup as onCreate and stops early on null; it only reassigns
        // advertModel and shows nothing itself.
        advertModel = AdvertUtils.searchFirstAdvertByLocation("Lock");
        if (advertModel == null) {
            return;
        }
    }

}
