/*
 * Helpers around the LitePal advert table. A lookup picks the first open advert of a location. A
 * picture advert is added as a full-size ImageView whose bitmap is downloaded on a background
 * thread. A click opens the advert's link with a VIEW intent.
 */
package com.thl.thl_advertlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import org.litepal.LitePal;

import java.io.InputStream;
import java.net.URL;

/**
 * Finds stored adverts, draws a picture advert and opens its link.
 */
public class AdvertUtils {

    /**
     * 查询某一位置第一条开启的广告
     */
    public static AdvertModel searchFirstAdvertByLocation(String location) {
        // The open flag is matched as the string "1". With several open rows for one location,
        // findFirst returns a single row; with none, it returns null.
        return LitePal.where("advert_location = ? and is_open = ?", location, "1").findFirst(AdvertModel.class);
    }

    /**
     * 展示图片广告：图片（advert_param_0）在后台加载，铺满父布局
     */
    public static void showAdvert(Activity activity, AdvertModel advert, RelativeLayout layout) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(imageView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The view is added empty first, so the layout has its child at once. The picture is
        // fetched off the main thread because Android refuses network I/O on it.
        new Thread(() -> {
            try (InputStream in = new URL(advert.getAdvert_param_0()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Views may only be touched on the main thread, so the decoded bitmap is posted
                // there. A stream that does not decode gives a null bitmap and leaves the view
                // empty.
                activity.runOnUiThread(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception e) {
                Log.e("AdvertUtils", "advert picture not loaded: " + e);
            }
        }).start();
    }

    /**
     * 点击广告，打开链接（advert_param_1）
     */
    public static void clickAdvert(Context context, AdvertModel advert) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advert.getAdvert_param_1())));
    }
}
