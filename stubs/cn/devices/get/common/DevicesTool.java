/*
 * Stand-in for the device-data library (not served by a registry): gather collects the device's
 * data under an id and logs it; the server it reports to is not rebuilt.
 */
package cn.devices.get.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class DevicesTool {
    private final Context context;

    private DevicesTool(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DevicesTool getInstance(Context context) {
        return new DevicesTool(context);
    }

    public void gather(String id) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("brand", Build.BRAND);
        data.put("manufacturer", Build.MANUFACTURER);
        data.put("model", Build.MODEL);
        data.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        data.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        Log.d("DevicesTool", "gather " + id + " " + data);
    }
}
