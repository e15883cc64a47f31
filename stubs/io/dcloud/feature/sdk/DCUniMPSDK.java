/*
 * Stand-in for the uni-app mini program engine's DCUniMPSDK, a host that is not rebuilt here: no JS
 * runs. It keeps the running mini program's id and the host's callbacks, logs what the mini
 * program is sent, and playMiniProgramEvent plays the running mini program's part.
 */
package io.dcloud.feature.sdk;

import android.content.Context;
import android.util.Log;

public class DCUniMPSDK {
    private static final String TAG = "DCUniMPSDK";
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();

    private boolean initialized;
    private String runningAppId;
    private IOnUniMPEventCallBack eventCallBack;
    private IUniMPOnCloseCallBack closeCallBack;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    /**
     * In this stub the context is ignored and nothing is loaded, while the real initialize sets up
     * the mini program engine.
     */
    public void initialize(Context context) {
        initialized = true;
    }

    public boolean isInitialize() {
        return initialized;
    }

    /**
     * In this stub this only records the id, while the real engine opens the mini program in its
     * own activity.
     */
    public void startApp(Context context, String appid) {
        runningAppId = appid;
        Log.d(TAG, "startApp " + appid);
    }

    public void closeCurrentApp() {
        String appid = runningAppId;
        runningAppId = null;
        Log.d(TAG, "closeCurrentApp " + appid);
        if (appid != null && closeCallBack != null) {
            closeCallBack.onClose(appid);
        }
    }

    public void sendUniMPEvent(String event, Object data) {
        Log.d(TAG, "sendUniMPEvent " + event + " = " + data);
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        eventCallBack = callBack;
    }

    public void setUniMPOnCloseCallBack(IUniMPOnCloseCallBack callBack) {
        closeCallBack = callBack;
    }

    /**
     * The running mini program sends the host an event; its answers arrive through the returned
     * callback.
     */
    public DCUniMPJSCallback playMiniProgramEvent(String event, Object data) {
        DCUniMPJSCallback callback = new DCUniMPJSCallback(runningAppId + "/" + event);
        eventCallBack.onUniMPEventReceive(event, data, callback);
        return callback;
    }

    public interface IOnUniMPEventCallBack {
        void onUniMPEventReceive(String event, Object data, DCUniMPJSCallback callback);
    }

    public interface IUniMPOnCloseCallBack {
        void onClose(String appid);
    }
}
