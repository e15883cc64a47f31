package com.example.unimpdemo.constants;

import com.thl.thl_advertlibrary.R;

/**
 * Addresses and ids the app hands to the agreement, the device-data gatherer and the uni SDK.
 */
public class URLConfig {
    //协议框布局
    public static final int layout_agreement = R.layout.fhad_dialog_agreement;

    // The agreement pages are on the advert server's address (see fhad_advert_url).
    private static final String SERVER = "http://127.0.0.1:18765/";

    //用户协议
    public static final String USER_AGREEMENT = SERVER + "user_agreement.html";

    //隐私政策
    public static final String PRIVACY_POLICY = SERVER + "privacy_policy.html";

    //设备信息采集id
    public static final String HARDWARE_ID = "unimpdemo";

    //小程序id
    public static final String UNI_ID = "__UNI__04E3A11";
}
