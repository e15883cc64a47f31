/*
 * Hosts the uni-app mini program. On resume it polls until the DCUniMP SDK reports initialised,
 * starts the mini program, asks for storage permission once the user has agreed on the splash
 * screen, and two seconds later sends the channel, version, app name and version code to it. Named
 * events from the mini program open ad screens, click a banner advert or clear app data. The quit
 * event sets isEvent_quit so the close callback leaves this activity alone; instead the quit ad is
 * started with request code 999, and onActivityResult finishes this screen when it returns.
 */
package com.example.unimpdemo.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.devices.get.common.DevicesTool;

import com.alibaba.fastjson.JSONObject;
import com.cmcy.rxpermissions2.RxPermissions;
import com.example.unimpdemo.BuildConfig;
import com.example.unimpdemo.R;
import com.example.unimpdemo.ads.InterctionAdsActivity;
import com.example.unimpdemo.ads.RewardedVideoActivity;
import com.example.unimpdemo.ads.VideoAdsActivity;
import com.example.unimpdemo.app.UNIUniApplication;
import com.example.unimpdemo.constants.URLConfig;
import com.example.unimpdemo.utils.DASPUtils;
import com.google.gson.Gson;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;
import com.umeng.analytics.AnalyticsConfig;

import io.dcloud.feature.sdk.DCUniMPJSCallback;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.reactivex.disposables.Disposable;

public class UniActivity extends AppCompatActivity {
    /**
     * Shared between the event callback and the close callback: it is true only after the quit-ad
     * event, so closing the mini program then does not finish this activity.
     */
    private boolean isEvent_quit = false;

    /**
     * Created on the main thread along with the activity, so every runnable posted below runs on
     * the main looper.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("UniActivity", "run UniActivity");
    }

    /**
     * Holds the permission subscription so its own callback can dispose it after the first result.
     */
    private Disposable disposable;
    boolean sdkInitialized = false;

    @Override
    protected void onResume() {
        super.onResume();
        // sdkInitialized stays true once the SDK reports initialised, so later resumes skip the
        // wait, startApp and the permission request.
        if (sdkInitialized) return;
        // Polls at most 5 times, 1 s apart, on the main looper without blocking it; startApp runs
        // afterwards even if the SDK never reports initialised. A new resume restarts the wait.
        mHandler.removeCallbacksAndMessages(waitForSdkToken);
        waitForSdk(5);
    }

    /**
     * Tags only the polling runnables, so removeCallbacksAndMessages cancels the wait without
     * dropping the delayed event sending, which is posted without a token.
     */
    private final Object waitForSdkToken = new Object();

    /**
     * Each call posts one check for 1000 ms later. With num 5 the checks run at about 1, 2, 3, 4
     * and 5 s, and the check with num 1 falls through to start the mini program whatever the
     * result.
     */
    private void waitForSdk(int num) {
        // postAtTime at uptime plus 1000 ms, with the token, gives the one-second spacing and
        // makes the runnable removable.
        mHandler.postAtTime(() -> {
            // Storing the result in the field is what makes later onResume calls return early once
            // the SDK is initialised.
            sdkInitialized = DCUniMPSDK.getInstance().isInitialize();
            Log.d("UniActivity", "while isInitialize = " + sdkInitialized);
            if (!sdkInitialized && num > 1) {
                waitForSdk(num - 1);
                return;
            }
            Log.d("UniActivity", "run isInitialize = " + sdkInitialized);
            initDCUniMPSdk();
            /**
             * uni-app 初始化 运行小程序
             */

            if ((boolean) DASPUtils.get(this, "is_yes_privte", false)) {
                // The permission request and device gathering run only after the splash agreement
                // flag is true.
                disposable = RxPermissions.request(this, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                    // disposable can still be null if the result arrives before subscribe returns,
                    // hence the check.
                    if (disposable != null) {
                        if (!disposable.isDisposed()) {
                            disposable.dispose();
                        }
                    }
                    if (granted) {
                        // Only storage is requested here; gathering runs only when all four
                        // permissions are already held.
                        if (!RxPermissions.lacksPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && !RxPermissions.lacksPermission(this, Manifest.permission.READ_PHONE_STATE)
                                && !RxPermissions.lacksPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                && !RxPermissions.lacksPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            DevicesTool.getInstance(this).gather(URLConfig.HARDWARE_ID);
                        }
                    } else {
                        Toast.makeText(this, "软件需要读写权限才能正常运行", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }, waitForSdkToken, SystemClock.uptimeMillis() + 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending check so the wait cannot start the mini program after this activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(waitForSdkToken);
    }

    /**
     * 初始化 uni 小程序
     */

    private void initDCUniMPSdk() {
        Log.d("UniActivity", "run here2");
        try {
            DCUniMPSDK.getInstance().startApp(this, URLConfig.UNI_ID);

            //启动拉取小程序，事件回调
            DCUniMPSDK.getInstance().setOnUniMPEventCallBack(new DCUniMPSDK.IOnUniMPEventCallBack() {
                @Override
                public void onUniMPEventReceive(String event, Object data, DCUniMPJSCallback dcUniMPJSCallback) {
                    Log.d("UniActivity", "OnUniMPEventCallBack event:" + event);
                    // Event names are matched case-insensitively, and an unknown event is ignored.
                    if (event.equalsIgnoreCase("event_showAdQuit")) {
                        isEvent_quit = true;
                        Intent intent = new Intent(UniActivity.this, InterctionAdsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("adstype", "quitmulti");
                        // Every ad screen receives the JS callback as a parcelable inside a bundle
                        // stored under the same "dcUniMPJSCallback" extra name, which the ad
                        // activities read back.
                        bundle.putParcelable("dcUniMPJSCallback", dcUniMPJSCallback);
                        intent.putExtra("dcUniMPJSCallback", bundle);
                        // Request code 999 ties the quit ad's return to onActivityResult. The mini
                        // program is closed right after, and the flag set above keeps the close
                        // callback from finishing this screen first.
                        startActivityForResult(intent,999);
                        DCUniMPSDK.getInstance().closeCurrentApp();
                    } else if (event.equalsIgnoreCase("event_showAdMainInterstitial")) {
                        Intent intent = new Intent(UniActivity.this, InterctionAdsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("adstype", "mainadmulti");
                        bundle.putParcelable("dcUniMPJSCallback", dcUniMPJSCallback);
                        intent.putExtra("dcUniMPJSCallback", bundle);
                        startActivity(intent);
                    } else if (event.equalsIgnoreCase("event_showAdInterstitial")) {
                        Intent intent = new Intent(UniActivity.this, InterctionAdsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("adstype", "newinsert");
                        bundle.putParcelable("dcUniMPJSCallback", dcUniMPJSCallback);
                        intent.putExtra("dcUniMPJSCallback", bundle);
                        startActivity(intent);
                    } else if (event.equalsIgnoreCase("event_showFullAdVideo")) {
                        Intent intent = new Intent(UniActivity.this, VideoAdsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("dcUniMPJSCallback", dcUniMPJSCallback);
                        intent.putExtra("dcUniMPJSCallback", bundle);
                        startActivity(intent);
                    } else if (event.equalsIgnoreCase("event_showRewardedVideo")) {
                        Intent intent = new Intent(UniActivity.this, RewardedVideoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("dcUniMPJSCallback", dcUniMPJSCallback);
                        intent.putExtra("dcUniMPJSCallback", bundle);
                        startActivity(intent);
                    } else if (event.equalsIgnoreCase("event_showBanner")) {
                        // Only a fastjson JSONObject carrying the advert as a JSON string under
                        // "msg" is handled; other data is ignored, and a null parsed model is
                        // skipped.
                        if (data instanceof JSONObject) {
                            JSONObject object = (JSONObject) data;
                            Gson gsonParser = new Gson();
                            AdvertModel bannerModel = gsonParser.fromJson(object.getString("msg"), AdvertModel.class);
                            if (bannerModel != null) {
                                AdvertUtils.clickAdvert(UniActivity.this, bannerModel);
                            }
                        }
                    }else if(event.equalsIgnoreCase("event_cancel_user_data")){
                        ActivityManager manager = (ActivityManager) UNIUniApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                        // clearApplicationUserData erases this app's own data and ends its
                        // process.
                        manager.clearApplicationUserData();
                    }

                }
            });
            //启动小程序关闭回调
            DCUniMPSDK.getInstance().setUniMPOnCloseCallBack(new DCUniMPSDK.IUniMPOnCloseCallBack() {
                @Override
                public void onClose(String s) {
                    Log.d("UniActivity", "CloseCallBack s:" + s);
                    // Any close not caused by the quit event finishes this activity too.
                    if (!isEvent_quit) {
                        finish();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("UniActivity", "skip() called :" + e.getMessage());
            // Without a running mini program this screen has nothing to show.
            finish();
        }
        // Runs 2000 ms after startApp, even when the catch above has called finish. All four sends
        // share one try, so the first failure is logged and skips the rest.
        mHandler.postDelayed(() -> {
            try {
                DCUniMPSDK.getInstance().sendUniMPEvent("sendChannel", AnalyticsConfig.getChannel(getApplicationContext()));
                DCUniMPSDK.getInstance().sendUniMPEvent("sendVersion", getVersion());
                DCUniMPSDK.getInstance().sendUniMPEvent("sendAppName", getApplicationContext().getResources().getString(R.string.app_name));
                // The version code goes as the int from BuildConfig, and the version name goes as
                // a string via getVersion.
                DCUniMPSDK.getInstance().sendUniMPEvent("sendVersionCode",BuildConfig.VERSION_CODE);
            } catch (Exception e) {
                Log.e("sendAppName------------", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
        }, 2000);
    }

    public String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only the quit-ad screen started with 999 ends this activity on return; the result code
        // and data are not checked.
        if(requestCode == 999){
            finish();
        }
    }
}
