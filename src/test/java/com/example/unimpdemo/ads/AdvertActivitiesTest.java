/*
 * Robolectric tests of the advert screens UniActivity opens: the interstitial, the rewarded video
 * and the full video. Each test serves an advert list and starts UniActivity through
 * UniActivityTest's helpers. It then builds the screen from the intent its event produced. It
 * checks that the screen finishes and that the mini program's callback is answered with ad_finish,
 * read from the DCUniMPJSCallback log.
 */
package com.example.unimpdemo.ads;

import static com.example.unimpdemo.AdvertTestServer.BASE;
import static com.example.unimpdemo.AdvertTestServer.advert;
import static com.example.unimpdemo.AdvertTestServer.store;
import static com.example.unimpdemo.activity.UniActivityTest.PERMISSIONS;
import static com.example.unimpdemo.activity.UniActivityTest.event;
import static com.example.unimpdemo.activity.UniActivityTest.started;
import static com.example.unimpdemo.activity.UniActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.unimpdemo.AdvertTestServer;
import com.example.unimpdemo.activity.UniActivity;
import com.example.unimpdemo.constants.URLConfig;
import com.thl.thl_advertlibrary.network.Fhad_HttpMethodUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdvertActivitiesTest {
    /**
     * The ending of every callback log entry, which follows the mini program's id and the event
     * name.
     */
    private static final String AD_FINISH = " answered ad_finish";

    @Rule
    public AdvertTestServer server = new AdvertTestServer();

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    @Test
    public void interstitialShowsAndCopiesTheClipboardTextWhenClosed() throws Exception {
        // The clipboard row's first parameter is the text expected on the clipboard once the
        // interstitial closes.
        server.serve(advert("newinsert", 1, BASE + "open.png", BASE), advert("quit", 1, BASE + "open.png", BASE),
                advert("clipboard", 1, "copied text", ""));
        UniActivity uni = started();

        InterctionAdsActivity insert = Robolectric.buildActivity(InterctionAdsActivity.class,
                event(uni, "event_showAdInterstitial")).setup().get();
        // A newinsert picture advert shows as a dialog, and the screen stays open while it shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(insert.isFinishing());
        dialog.dismiss();
        // Idling runs what the dismissal queued; after that the text is copied, the screen is
        // finishing and exactly one callback was answered.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) uni.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(insert.isFinishing());
        assertEquals(Arrays.asList(URLConfig.UNI_ID + "/event_showAdInterstitial" + AD_FINISH), logs("DCUniMPJSCallback"));

        // No mainadmulti advert is served, so this screen finishes at once and still answers its
        // callback.
        InterctionAdsActivity none = Robolectric.buildActivity(InterctionAdsActivity.class,
                event(uni, "event_showAdMainInterstitial")).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(URLConfig.UNI_ID + "/event_showAdMainInterstitial" + AD_FINISH, logs("DCUniMPJSCallback").get(1));

        // Without "adstype" the "quit" advert is shown.
        Intent withoutType = new Intent(uni, InterctionAdsActivity.class).putExtras(event(uni, "event_showFullAdVideo"));
        // The full-video event's extras carry no adstype. Resetting the dialog record makes the
        // check below see only the dialog this screen opens.
        ShadowDialog.reset();
        assertFalse(Robolectric.buildActivity(InterctionAdsActivity.class, withoutType).setup().get().isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rewardedVideoTellsTheMiniProgramWhenItCloses() throws Exception {
        // A type-9 advert at the Lock location is what the rewarded video plays.
        server.serve(advert("Lock", 9, "5001121", "945000001"));
        UniActivity uni = started();
        RewardedVideoActivity video = Robolectric.buildActivity(RewardedVideoActivity.class,
                event(uni, "event_showRewardedVideo")).setup().get();
        // Idling lets the video run to its end; its completion log, the screen finishing and one
        // callback answer are then checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("RewardedVideoActivity").contains("onPlayComplete() called"));
        assertTrue(video.isFinishing());
        assertEquals(Arrays.asList(URLConfig.UNI_ID + "/event_showRewardedVideo" + AD_FINISH), logs("DCUniMPJSCallback"));

        // With the stored adverts cleared, the screen finishes during create and still answers a
        // second callback.
        Fhad_HttpMethodUtils.clearAdvert();
        RewardedVideoActivity noAdvert = Robolectric.buildActivity(RewardedVideoActivity.class,
                event(uni, "event_showRewardedVideo")).create().get();
        assertTrue(noAdvert.isFinishing());
        assertEquals(2, logs("DCUniMPJSCallback").size());
    }

    /** With no "Lock" advert, or one of a type it does not play, it tells the mini program at once. */
    @Test
    public void videoWithoutLockAdvertTellsTheMiniProgramAtOnce() throws Exception {
        // An empty list, so the fetch leaves no Lock advert.
        server.serve();
        UniActivity uni = started();
        VideoAdsActivity video = Robolectric.buildActivity(VideoAdsActivity.class,
                event(uni, "event_showFullAdVideo")).create().get();
        assertTrue(video.isFinishing());
        assertEquals(Arrays.asList(URLConfig.UNI_ID + "/event_showFullAdVideo" + AD_FINISH), logs("DCUniMPJSCallback"));

        // A stored picture advert (type 1) at Lock is not played either, so the screen finishes at
        // once and answers a second time.
        store(advert("Lock", 1, BASE + "open.png", BASE));
        VideoAdsActivity picture = Robolectric.buildActivity(VideoAdsActivity.class,
                event(uni, "event_showFullAdVideo")).create().get();
        assertTrue(picture.isFinishing());
        assertEquals(2, logs("DCUniMPJSCallback").size());
    }
}
