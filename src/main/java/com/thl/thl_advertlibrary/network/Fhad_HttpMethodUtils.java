/*
 * Fetches the advert list from a single fixed url on a new thread, decodes the JSON with Gson, and
 * posts success or failure back to the main thread. updateAdvert returns every advert.
 * searchAdvert downloads the same list and filters it locally by location. The other helpers work
 * on local state only: clearAdvert empties the LitePal table, setAdvertFreeTime records the
 * current time in preferences, and CopyStringToClipboard copies the stored clipboard advert's
 * text.
 */
package com.thl.thl_advertlibrary.network;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.thl.thl_advertlibrary.R;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.network.bean.Fhad_BaseCallBack;
import com.thl.thl_advertlibrary.network.bean.Fhad_BaseModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import org.litepal.LitePal;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

/**
 * Requests to the advert server, whose address is the string resource fhad_advert_url.
 */
public class Fhad_HttpMethodUtils {
    /**
     * Captures the full generic type once so Gson can build a list of AdvertModel; a plain class
     * literal would lose the element type.
     */
    private static final Type ADVERT_LIST = new TypeToken<Fhad_BaseModel<List<AdvertModel>>>() {
    }.getType();

    /**
     * 获取全部广告数据
     */
    public static void updateAdvert(Context context, Fhad_BaseCallBack<Fhad_BaseModel<List<AdvertModel>>> callBack) {
        requestAdverts(context, null, callBack);
    }

    /**
     * 查询某一位置的广告数据
     */
    public static void searchAdvert(Context context, String location, Fhad_BaseCallBack<Fhad_BaseModel<List<AdvertModel>>> callBack) {
        // location is never sent to the server. The full list is downloaded and filtered
        // afterwards, so both methods request the same url.
        requestAdverts(context, location, callBack);
    }

    /**
     * Fetches the list off the main thread and answers on it; with a location, only that
     * location's adverts are kept.
     */
    private static void requestAdverts(Context context, String location, Fhad_BaseCallBack<Fhad_BaseModel<List<AdvertModel>>> callBack) {
        // The url is read and the Handler created on the caller's thread. The Handler is bound to
        // the main looper, so callbacks run on the UI thread whichever thread called.
        String url = context.getString(R.string.fhad_advert_url);
        Handler main = new Handler(Looper.getMainLooper());
        // One new thread per request. Its callback can arrive after the calling activity has
        // finished.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Up to 5 s to connect and 5 s for each blocking read, after which the exception
                // is reported through onFailed.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                Fhad_BaseModel<List<AdvertModel>> model;
                // Closing the reader and disconnecting in finally releases the connection even
                // when decoding throws.
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    model = new Gson().fromJson(reader, ADVERT_LIST);
                } finally {
                    connection.disconnect();
                }
                // Keeps only entries whose advert_location equals location exactly, case included.
                // With "open", an entry located "Open" or with no location is dropped.
                if (location != null && model.getData() != null) {
                    Iterator<AdvertModel> iterator = model.getData().iterator();
                    while (iterator.hasNext()) {
                        // Iterator.remove avoids the ConcurrentModificationException that removing
                        // inside a for-each loop would raise.
                        if (!location.equals(iterator.next().getAdvert_location())) {
                            iterator.remove();
                        }
                    }
                }
                main.post(() -> callBack.success(model));
            } catch (Exception e) {
                // Any failure ends up here and is posted to the main thread as onFailed: a bad
                // url, a timeout, an HTTP error status making getInputStream throw, or malformed
                // JSON.
                main.post(() -> callBack.onFailed(e));
            }
        }).start();
    }

    /**
     * 清空本地广告
     */
    public static void clearAdvert() {
        // Deletes every stored AdvertModel row, whatever its location.
        LitePal.deleteAll(AdvertModel.class);
    }

    /**
     * 记录本次广告更新时间
     */
    public static void setAdvertFreeTime(Context context) {
        // Uses its own preferences file, separate from the unimpdemo_data file that DASPUtils
        // uses. The value is epoch milliseconds.
        context.getSharedPreferences("fhad_advert", Context.MODE_PRIVATE).edit()
                .putLong("advert_free_time", System.currentTimeMillis()).apply();
    }

    /**
     * 复制广告数据中的剪贴板文字
     */
    public static void CopyStringToClipboard(Context context) {
        AdvertModel advert = AdvertUtils.searchFirstAdvertByLocation("clipboard");
        // With no stored advert, or no text in it, the clipboard is left unchanged.
        if (advert == null || advert.getAdvert_param_0() == null) {
            return;
        }
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "advert" only describes the clip; the copied text is the advert's param_0.
        manager.setPrimaryClip(ClipData.newPlainText("advert", advert.getAdvert_param_0()));
    }
}
