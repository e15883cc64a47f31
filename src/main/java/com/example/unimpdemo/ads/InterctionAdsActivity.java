/*
 * Interstitial ad screen opened by UniActivity: it reads the JS callback and an ad location name
 * from the intent bundle, looks up the first advert for that location and lets
 * InterctionAdvertHelper show it. When no advert exists, or when the advert is dismissed, it
 * invokes the callback with "ad_finish" and finishes.
 */
package com.example.unimpdemo.ads;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.thl.thl_advertlibrary.helper.InterctionAdvertHelper;
import com.thl.thl_advertlibrary.network.Fhad_HttpMethodUtils;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import io.dcloud.feature.sdk.DCUniMPJSCallback;

public class InterctionAdsActivity extends AppCompatActivity {
    private InterctionAdvertHelper helper;
    private String TAG = getClass().getSimpleName();
    private AdvertModel advertModel;
    private DCUniMPJSCallback dcUniMPJSCallback;
    private boolean isFlag = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getBundleExtra("dcUniMPJSCallback");
            if (bundle != null) {
                dcUniMPJSCallback = bundle.getParcelable("dcUniMPJSCallback");
                // A missing "adstype" key, bundle or intent falls back to location "quit";
                // UniActivity passes "quitmulti", "mainadmulti" or "newinsert".
                advertModel = AdvertUtils.searchFirstAdvertByLocation(bundle.getString("adstype", "quit"));
            } else {
                advertModel = AdvertUtils.searchFirstAdvertByLocation("quit");
            }
        } else {
            advertModel = AdvertUtils.searchFirstAdvertByLocation("quit");
        }
        if (advertModel == null) {
            // dcUniMPJSCallback is null when no bundle was passed, so nothing is reported to the
            // mini program in that case.
            if (dcUniMPJSCallback != null) {
                dcUniMPJSCallback.invoke("ad_finish");
            }
            finish();
            // return keeps loadAd from running after finish when no advert was found.
            return;
        }
        loadAd();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    /**
     * 加载广告
     */
    private void loadAd() {
        helper = new InterctionAdvertHelper(this, advertModel);
        helper.setListener(new InterctionAdvertHelper.OnIntercrionAdvertListener() {
            @Override
            public void advertDismiss() {
                // Finishing here also ends UniActivity when it started this screen with request
                // code 999. The mini program is told "ad_finish" as when there is no advert.
                Fhad_HttpMethodUtils.CopyStringToClipboard(InterctionAdsActivity.this);
                if (dcUniMPJSCallback != null) {
                    dcUniMPJSCallback.invoke("ad_finish");
                }
                finish();
            }

            @Override
            public void onAdvertGetFinish() {

            }
        });
        // initAdvert is called after the listener is set, so a dismissal reaches advertDismiss.
        helper.initAdvert();
    }

}
