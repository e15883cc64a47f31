/*
 * initAdvert builds a full-size RelativeLayout inside a new Dialog, lets AdvertUtils draw the
 * advert into it, and sends taps to AdvertUtils.clickAdvert. The listener must be set before
 * initAdvert: it receives onAdvertGetFinish right after show and advertDismiss whenever the dialog
 * closes.
 */
package com.thl.thl_advertlibrary.helper;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RelativeLayout;

import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

/**
 * Shows an interstitial advert over the screen in a dialog; a tap opens its link.
 */
public class InterctionAdvertHelper {
    private final Activity activity;
    private final AdvertModel advert;
    private OnIntercrionAdvertListener listener;

    public InterctionAdvertHelper(Activity activity, AdvertModel advert) {
        this.activity = activity;
        this.advert = advert;
    }

    public void setListener(OnIntercrionAdvertListener listener) {
        this.listener = listener;
    }

    public void initAdvert() {
        RelativeLayout content = new RelativeLayout(activity);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(content, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        AdvertUtils.showAdvert(activity, advert, content);
        content.setOnClickListener(v -> AdvertUtils.clickAdvert(activity, advert));
        // The listener is read when the dialog closes, so it must still be non-null at that time.
        dialog.setOnDismissListener(d -> listener.advertDismiss());
        dialog.show();
        // Called synchronously right after show(); nothing in this method waits for the advert's
        // content to finish drawing.
        listener.onAdvertGetFinish();
    }

    public interface OnIntercrionAdvertListener {
        void advertDismiss();

        void onAdvertGetFinish();
    }
}
