/*
 * Robolectric tests of the activity that runs the mini program. They cover its delayed start and
 * the app data it sends, the storage-permission check, the mini program's events that open advert
 * screens, and closing. Each test gets UniActivity the way the splash starts it, drives the main
 * looper by hand and reads what DCUniMPSDK, DevicesTool and DCUniMPJSCallback log. The static
 * helpers fromSplash, started, event and logs are shared with AdvertActivitiesTest, which grants
 * PERMISSIONS before each test as well.
 */
package com.example.unimpdemo.activity;

import static com.example.unimpdemo.AdvertTestServer.BASE;
import static com.example.unimpdemo.AdvertTestServer.advert;
import static com.example.unimpdemo.AdvertTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.example.unimpdemo.AdvertTestServer;
import com.example.unimpdemo.R;
import com.example.unimpdemo.ads.InterctionAdsActivity;
import com.example.unimpdemo.ads.RewardedVideoActivity;
import com.example.unimpdemo.ads.VideoAdsActivity;
import com.example.unimpdemo.constants.URLConfig;
import com.example.unimpdemo.utils.DASPUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import io.dcloud.feature.sdk.DCUniMPSDK;

@RunWith(RobolectricTestRunner.class)
public class UniActivityTest {
    /**
     * All four are granted before each test; the denial test withdraws all four, yet only storage
     * is asked for again.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Rule
    public AdvertTestServer server = new AdvertTestServer();

    @Before
    public void grantPermissions() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // An empty advert list, so the splash shows no advert and moves on after 800 ms.
        server.serve();
    }

    @Test
    public void startsTheMiniProgramAndSendsItTheAppData() throws Exception {
        // The wait for the SDK leaves the main thread free: resuming returns before startApp.
        fromSplash().setup();
        // Nothing is logged right after setup, because startApp runs later from the main looper.
        assertEquals(Collections.emptyList(), logs("DCUniMPSDK"));
        // After 1 s of looper time startApp has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("startApp " + URLConfig.UNI_ID), logs("DCUniMPSDK"));
        // Timing: 1000 ms plus 1900 ms still leaves only startApp. The next 100 ms brings the four
        // sendUniMPEvent entries, so the app data is sent 3 s after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(1, logs("DCUniMPSDK").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("startApp " + URLConfig.UNI_ID, "sendUniMPEvent sendChannel = oppo",
                "sendUniMPEvent sendVersion = 3.1.9", "sendUniMPEvent sendAppName = UniMPDemo",
                "sendUniMPEvent sendVersionCode = 319"), logs("DCUniMPSDK"));
    }

    @Test
    public void grantedStorageGathersDeviceDataAndDeniedShowsAToast() throws Exception {
        // With storage granted, the device data is gathered once and logged under DevicesTool with
        // the hardware id.
        started();
        assertTrue(logs("DevicesTool").get(0).startsWith("gather " + URLConfig.HARDWARE_ID + " {"));

        // With all four permissions denied, a second UniActivity asks only for storage.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        UniActivity uni = started();
        ShadowActivity.PermissionsRequest request = shadowOf(uni).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // Answering that request as denied shows the toast and gathers nothing, so DevicesTool
        // still holds only the first entry.
        uni.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("软件需要读写权限才能正常运行", ShadowToast.getTextOfLatestToast());
        assertEquals(1, logs("DevicesTool").size());
    }

    /** Each event opens its screen; the banner opens its link; cancel erases the data. */
    @Test
    public void miniProgramEventsOpenAdvertScreens() throws Exception {
        UniActivity uni = started();
        // Each row gives the event name, the screen it opens and the adstype passed to it; null
        // means no adstype is put in the bundle. The second name is written in upper case and
        // still opens the interstitial.
        Object[][] events = {{"event_showAdMainInterstitial", InterctionAdsActivity.class, "mainadmulti"},
                {"EVENT_SHOWADINTERSTITIAL", InterctionAdsActivity.class, "newinsert"},
                {"event_showFullAdVideo", VideoAdsActivity.class, null},
                {"event_showRewardedVideo", RewardedVideoActivity.class, null}};
        for (Object[] event : events) {
            Intent intent = event(uni, (String) event[0]);
            assertEquals(((Class<?>) event[1]).getName(), intent.getComponent().getClassName());
            Bundle bundle = intent.getBundleExtra("dcUniMPJSCallback");
            assertEquals(event[2], bundle.getString("adstype"));
            // The bundle also carries the JS callback that the screen answers later.
            assertNotNull(bundle.getParcelable("dcUniMPJSCallback"));
        }

        JSONObject banner = new JSONObject();
        // The banner event carries the advert's JSON as msg, and its link is opened directly with
        // a VIEW intent rather than a screen.
        banner.put("msg", advert("banner", 1, BASE + "open.png", BASE + "banner.html"));
        DCUniMPSDK.getInstance().playMiniProgramEvent("event_showBanner", banner);
        Intent link = shadowOf(uni).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(BASE + "banner.html", link.getDataString());

        DCUniMPSDK.getInstance().playMiniProgramEvent("event_cancel_user_data", null);
        ActivityManager manager = (ActivityManager) uni.getSystemService(Context.ACTIVITY_SERVICE);
        // Cancelling the user data clears the app's data through ActivityManager.
        assertTrue(shadowOf(manager).isApplicationUserDataCleared());
    }

    /** The quit advert is opened for result 999 and the mini program closes; its end ends UniActivity. */
    @Test
    public void quitAdvertEndsUniActivityWhenItEnds() throws Exception {
        UniActivity uni = started();
        DCUniMPSDK.getInstance().playMiniProgramEvent("event_showAdQuit", null);
        // Request code 999 is how UniActivity tells the quit advert's result apart.
        ShadowActivity.IntentForResult quit = shadowOf(uni).getNextStartedActivityForResult();
        assertEquals(999, quit.requestCode);
        assertEquals("quitmulti", quit.intent.getBundleExtra("dcUniMPJSCallback").getString("adstype"));
        // The mini program is closed as soon as the quit advert opens, yet UniActivity stays open
        // until that result arrives.
        assertTrue(logs("DCUniMPSDK").contains("closeCurrentApp " + URLConfig.UNI_ID));
        assertFalse(uni.isFinishing());
        // A cancelled result for 999 is enough to finish UniActivity.
        shadowOf(uni).receiveResult(quit.intent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(uni.isFinishing());
    }

    @Test
    public void closingTheMiniProgramEndsUniActivity() throws Exception {
        UniActivity uni = started();
        // Closing the mini program from the SDK side finishes UniActivity at once, without any
        // looper time.
        DCUniMPSDK.getInstance().closeCurrentApp();
        assertTrue(uni.isFinishing());
    }

    /** UniActivity as SplashActivity starts it, once the agreement was given. */
    public static ActivityController<UniActivity> fromSplash() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        DASPUtils.put(controller.get().getApplication(), "is_yes_privte", true);
        SplashActivity splash = controller.setup().get();
        // Waits until the splash has handled the fetch, then takes the intent it starts after 800
        // ms.
        waitFor(() -> splash.findViewById(R.id.bt_confirm).hasOnClickListeners());
        return Robolectric.buildActivity(UniActivity.class, SplashActivityTest.next(splash, Duration.ofMillis(800)));
    }

    /** UniActivity from the splash, once its wait for the SDK has started the mini program. */
    public static UniActivity started() throws Exception {
        UniActivity uni = fromSplash().setup().get();
        // One second lets the delayed startApp run, so later events reach a running mini program.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return uni;
    }

    /** The intent the mini program's event makes UniActivity start. */
    public static Intent event(UniActivity uni, String event) {
        // The event, with null data, goes through DCUniMPSDK to UniActivity, which starts the
        // matching screen; the started intent is taken from the queue.
        DCUniMPSDK.getInstance().playMiniProgramEvent(event, null);
        return shadowOf(uni).getNextStartedActivity();
    }

    public static List<String> logs(String tag) {
        // Only the message text is kept, so tests compare plain strings in logging order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
