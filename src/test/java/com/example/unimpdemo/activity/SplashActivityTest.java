/*
 * Robolectric tests of the launch screen against the local advert server. They cover the agreement
 * dialog and its links, agreeing or refusing, later launches, a type-9 SDK advert, adverts that
 * cannot be shown, and tapping a picture. Each test drives the paused main looper by hand and ends
 * with next. That helper checks that UniActivity is started and the splash finishes within 100 ms
 * of the expected delay, and UniActivityTest reuses it to build UniActivity from the same intent.
 */
package com.example.unimpdemo.activity;

import static com.example.unimpdemo.AdvertTestServer.BASE;
import static com.example.unimpdemo.AdvertTestServer.advert;
import static com.example.unimpdemo.AdvertTestServer.store;
import static com.example.unimpdemo.AdvertTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.unimpdemo.AdvertTestServer;
import com.example.unimpdemo.R;
import com.example.unimpdemo.constants.URLConfig;
import com.example.unimpdemo.utils.DASPUtils;
import com.thl.thl_advertlibrary.activity.CountdownView;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import io.dcloud.feature.sdk.DCUniMPSDK;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * A fresh server and sample copy per test, so changes to advert.json never carry over between
     * tests.
     */
    @Rule
    public AdvertTestServer server = new AdvertTestServer();

    /** The README's start: the sample adverts of stubs/, from the launcher on. */
    @Test
    public void firstLaunchShowsAgreementThenAgreeingShowsTheOpenAdvert() throws Exception {
        // setup runs create, start and resume. On a first launch, with is_yes_privte unset, this
        // shows the agreement dialog.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.tv_content);
        // Two clickable spans, one for each linked document title that
        // agreementLinksOpenTheirPages checks.
        assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class).length);
        System.out.println("SplashActivity: agreement dialog: " + text.getText());

        Button confirm = splash.findViewById(R.id.bt_confirm);
        // The text before agreeing is kept so the loop below can tell when the countdown first
        // changes it.
        String skip = confirm.getText().toString();
        dialog.findViewById(R.id.bt_agree).performClick();
        // The countdown's first tick is queued before any answer of the advert server.
        while (skip.contentEquals(confirm.getText())) {
            // Running one task at a time stops right after the first tick, before the server's
            // answer or a later tick is handled; idling the looper instead would run past both.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Either 2 s or 3 s is accepted, so the test does not depend on the exact milliseconds
        // left at the first tick.
        assertTrue(confirm.getText().toString().matches("[23]s"));
        assertTrue((boolean) DASPUtils.get(splash, "is_yes_privte", false));
        System.out.println("SplashActivity: agreed, countdown " + confirm.getText());

        RelativeLayout content = splash.findViewById(R.id.rl_content);
        // Waits until the content layout holds one ImageView with its bitmap set, which needs both
        // the fetch and the background download to finish.
        waitFor(() -> content.getChildCount() == 1 && ((ImageView) content.getChildAt(0)).getDrawable() != null);
        AdvertModel open = AdvertUtils.searchFirstAdvertByLocation("open");
        assertEquals(BASE + "open.png", open.getAdvert_param_0());
        // The countdown now reads 4 s or 5 s after reading 2 s or 3 s, so showing the picture
        // gives a longer countdown than the one before the answer.
        assertTrue(confirm.getText().toString().matches("[45]s"));
        System.out.println("SplashActivity: advert picture " + open.getAdvert_param_0() + ", countdown " + confirm.getText());

        // Tapping the countdown button skips the rest of it; next then expects UniActivity 800 ms
        // later rather than at the countdown's end.
        confirm.performClick();
        // UniActivity is built from the very intent the splash started, as the app would build it.
        UniActivity uni = Robolectric.buildActivity(UniActivity.class, next(splash, Duration.ofMillis(800))).setup().get();
        // Three seconds gives UniActivity's wait for the SDK time to run; its DCUniMPSDK log lines
        // are then printed for inspection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DCUniMPSDK")) {
            System.out.println("UniActivity: " + item.msg);
        }
        assertFalse(uni.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned spanned = (Spanned) text.getText();
        String[] titles = {"《用户协议》", "《隐私政策》"};
        String[] urls = {URLConfig.USER_AGREEMENT, URLConfig.PRIVACY_POLICY};
        for (int i = 0; i < 2; i++) {
            int start = spanned.toString().indexOf(titles[i]);
            // Each title is six characters including its brackets, so this range covers exactly
            // one title and must hold exactly one span.
            ClickableSpan[] spans = spanned.getSpans(start, start + 6, ClickableSpan.class);
            assertEquals(1, spans.length);
            spans[0].onClick(text);
            // A link opens through a chooser that wraps a VIEW intent carrying the page's URL.
            Intent chooser = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
    }

    @Test
    public void disagreeingClearsAdvertsAndMovesOn() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        // The advert is stored before setup so that refusing has a row to delete.
        store(advert("open", 1, BASE + "open.png", BASE));
        SplashActivity splash = controller.setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_disagree).performClick();
        // Refusing deletes the stored adverts and leaves the agreement flag false.
        assertNull(AdvertUtils.searchFirstAdvertByLocation("open"));
        assertFalse((boolean) DASPUtils.get(splash, "is_yes_privte", false));
        // Refusing still moves on, 800 ms after the tap.
        next(splash, Duration.ofMillis(800));
    }

    /** A later launch skips the agreement; the picture advert's countdown moves on when it ends. */
    @Test
    public void laterLaunchSkipsTheAgreement() throws Exception {
        SplashActivity splash = launchAgreed();
        assertNull(ShadowDialog.getLatestDialog());
        RelativeLayout content = splash.findViewById(R.id.rl_content);
        // Only the ImageView's arrival is awaited; its bitmap does not matter for this test.
        waitFor(() -> content.getChildCount() == 1);
        // With no tap, the countdown runs out and the splash moves on after 5 s.
        next(splash, Duration.ofSeconds(5));
    }

    /** A Pangle splash shows with its own skip button, then moves on; tapping it moves on once. */
    @Test
    public void pangleSplashShowsCountdownThenMovesOn() throws Exception {
        // A type-9 list replaces the sample, so the open location holds an SDK advert with its two
        // ids.
        server.serve(advert("open", 9, "5001121", "887383"));
        SplashActivity splash = launchAgreed();
        RelativeLayout content = splash.findViewById(R.id.rl_content);
        // Two children: the advert's view and, added after it, the CountdownView skip button.
        waitFor(() -> content.getChildCount() == 2);
        assertTrue(content.getChildAt(1) instanceof CountdownView);
        // The splash's own countdown button is hidden while the SDK advert's skip button is in
        // use.
        assertEquals(View.GONE, splash.findViewById(R.id.bt_confirm).getVisibility());
        // The SDK advert asks for permissions, and Robolectric records that request as a started
        // activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        next(splash, Duration.ofSeconds(5));

        // A second launch taps the skip button instead, to check that the tap and the later end of
        // the countdown together start UniActivity only once.
        ActivityController<SplashActivity> tapped = Robolectric.buildActivity(SplashActivity.class).setup();
        RelativeLayout tappedContent = tapped.get().findViewById(R.id.rl_content);
        waitFor(() -> tappedContent.getChildCount() == 2);
        // Removes the permission request from the started-activity queue so that next finds
        // UniActivity first.
        shadowOf(tapped.get()).getNextStartedActivity();
        tappedContent.getChildAt(1).performClick();
        // A zero delay: the tap must move on within the next 100 ms.
        next(tapped.get(), Duration.ZERO);
        // After destroy, 5 s more lets any leftover countdown fire; no second start may appear.
        tapped.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(tapped.get()).getNextStartedActivity());
    }

    /** Type 6, no open advert, an empty list and a failed fetch all move on. */
    @Test
    public void withoutAShowableAdvertTheSplashMovesOn() throws Exception {
        // Four cases: a type-6 open advert, only an insert advert, an empty list, and a missing
        // advert.json (the null entry).
        String[][] lists = {{advert("open", 6, "", "")}, {advert("insert", 1, BASE + "open.png", BASE)}, {}, null};
        for (String[] adverts : lists) {
            if (adverts == null) {
                server.serveNothing();
            } else {
                server.serve(adverts);
            }
            SplashActivity splash = launchAgreed();
            // Waits until the countdown button gets its click listener before the move on is
            // checked.
            waitFor(() -> splash.findViewById(R.id.bt_confirm).hasOnClickListeners());
            // The type-6 case moves on at once with zero delay; the other three wait 800 ms.
            next(splash, Duration.ofMillis(adverts == lists[0] ? 0 : 800));
        }
    }

    /** Tapping the picture opens its link; coming back moves on. */
    @Test
    public void tappingTheAdvertOpensItsLinkAndComingBackMovesOn() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        // The agreement flag is saved before setup, as launchAgreed does, so no dialog is shown.
        DASPUtils.put(controller.get().getApplication(), "is_yes_privte", true);
        SplashActivity splash = controller.setup().get();
        RelativeLayout content = splash.findViewById(R.id.rl_content);
        waitFor(() -> content.getChildCount() == 1);
        // The click goes to the content layout, not the ImageView. It opens the sample advert's
        // link, which is the picture URL itself.
        content.performClick();
        assertEquals(BASE + "open.png", shadowOf(splash).getNextStartedActivity().getDataString());
        // The activity stays away for 10 s, longer than the countdown. next then checks that
        // nothing was started while away and that coming back moves on after 800 ms.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.restart().resume();
        next(splash, Duration.ofMillis(800));
    }

    /**
     * Builds the splash with the agreement flag already saved, as on any launch after the first.
     */
    private static SplashActivity launchAgreed() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        DASPUtils.put(controller.get().getApplication(), "is_yes_privte", true);
        return controller.setup().get();
    }

    /**
     * Asserts that the splash starts UniActivity and ends after the delay, and not 100 ms before it
     * (the clock also moves on by a frame's time as views are drawn).
     */
    static Intent next(Activity splash, Duration delay) {
        // With a nonzero delay, nothing may be started by 100 ms before that delay, and the
        // following 100 ms must start UniActivity. For example, 800 ms idles 700 ms, checks that
        // the queue is empty, then idles 100 ms more.
        if (!delay.isZero()) {
            shadowOf(Looper.getMainLooper()).idleFor(delay.minusMillis(100));
            assertNull(shadowOf(splash).peekNextStartedActivity());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getNextStartedActivity removes the intent from the queue, unlike the peek above, so a
        // later call sees only newer starts.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(UniActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return intent;
    }
}
