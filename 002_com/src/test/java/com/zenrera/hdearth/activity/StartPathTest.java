package com.zenrera.hdearth.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.zenrera.hdearth.Launch;
import com.zenrera.hdearth.R;
import com.zenrera.hdearth.utils.EventUploadManager;
import com.zenrera.hdearth.view.CheapMemberOfferDialogView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user's first start: privacy dialog, agree, the server's answers, intro, MainActivity and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void agreeLeadsThroughIntroToMainWhoseTabsOpen() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.agreeButton).performClick();

        Activity intro = start(next(splash, 15), IntroActivity.class);
        intro.findViewById(R.id.startButton).performClick();
        run(1);
        intro.findViewById(R.id.startButton).performClick();
        Activity membership = start(next(intro, 5), Membership2Activity.class);
        membership.findViewById(R.id.closeButton).performClick();
        Activity main = start(next(membership, 5), MainActivity.class);
        run(3);
        closeDialogs();

        TabLayout tabs = main.findViewById(R.id.tabLayout_main);
        ViewPager2 pager = main.findViewById(R.id.viewPager);
        int[] own = {R.id.ll_layer_button, R.id.titleTextView, R.id.ll_city_map, R.id.txt_feedback};
        assertOnScreen(main.findViewById(R.id.ll_luopan_button));
        for (int tab : new int[] {1, 2, 3, 0}) {
            tabs.getTabAt(tab).view.performClick();
            run(1);
            closeDialogs();
            assertEquals(tab, pager.getCurrentItem());
            assertOnScreen(main.findViewById(own[tab]));
        }
    }

    @Test
    public void tabSwitchShowsTheAdPlaceholder() throws Exception {
        Activity main = mainWithServerSettings().get();
        ((TabLayout) main.findViewById(R.id.tabLayout_main)).getTabAt(1).view.performClick();
        run(0.5);
        ViewGroup content = main.findViewById(android.R.id.content);
        TextView ad = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Ad", ad.getText().toString());
        assertOnScreen(ad);
    }

    @Test
    public void vrButtonOverBeijingRendersTheServersSpots() throws Exception {
        View home = mainWithServerSettings().get().getSupportFragmentManager().findFragmentByTag("f0").requireView();
        home.findViewById(R.id.ll_vr_button).performClick();
        WebView page = (WebView) ((com.tencent.smtt.sdk.WebView) home.findViewById(R.id.webView)).getView();
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        Method send = bridge.getClass().getMethod("sendBoundsToAndroid", double.class, double.class, double.class, double.class);
        send.setAccessible(true);
        send.invoke(bridge, 115.5, 39.5, 117.0, 40.6); // the bounds the page reports once the map stops over Beijing
        for (int i = 0; i < 100 && !String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("renderMarkers2"); i++) {
            run(0.05);
        }
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("故宫"));
    }

    @Test
    public void secondPayPageCloseOffersTheCheapPlanFirst() throws Exception {
        // the event manager is one per process, and this JVM runs many installs: this one starts as a new install's
        Field instance = EventUploadManager.class.getDeclaredField("instance"), config = EventUploadManager.class.getDeclaredField("config");
        instance.setAccessible(true);
        config.setAccessible(true);
        EventUploadManager.Config c = (EventUploadManager.Config) config.get(instance.get(null));
        instance.set(null, null);
        EventUploadManager.init(RuntimeEnvironment.getApplication(), c);

        ActivityController<MainActivity> main = mainWithServerSettings();
        View home = main.get().getSupportFragmentManager().findFragmentByTag("f0").requireView();
        for (int close = 1; close <= 2; close++) {
            assertNull(offer());
            home.findViewById(R.id.iv_topay).performClick();
            Activity pay = start(next(main.get(), 5), Membership2Activity.class);
            main.pause();
            pay.findViewById(R.id.backButton).performClick();
            main.resume();
            run(0.5);
        }
        CheapMemberOfferDialogView offer = offer();
        float y = offer.getHeight() * 539f / 724f; // the subscribe button, in the view's 550x724 design
        offer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
        offer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, y, 0));
        Activity plans = start(next(main.get(), 5), Membership2Activity.class);
        run(1);
        ViewGroup list = plans.findViewById(R.id.vip_recyclerView);
        String[] prices = {"6元", "198元", "98元"};
        for (int i = 0; i < prices.length; i++) {
            assertEquals(prices[i], ((TextView) list.getChildAt(i).findViewById(R.id.txt_desc)).getText().toString());
        }
    }

    @Test
    public void disagreeClosesTheApp() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** A new user's MainActivity once the splash has stored the server's settings. */
    private static ActivityController<MainActivity> mainWithServerSettings() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.agreeButton).performClick();
        next(splash, 15);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        run(3);
        closeDialogs();
        return main;
    }

    /** Runs the main looper and lets the stand-in server's replies arrive until `from` starts an activity. */
    private static Intent next(Activity from, int seconds) throws Exception {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            run(0.05);
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i == null) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null) return i;
        }
        throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
    }

    private static <T extends Activity> T start(Intent intent, Class<T> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void run(double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20; i++) {
            Thread.sleep(50);
            Launch.awaitReplies();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Closes the dialogs in front (the home tab's VIP offer, the tabs' location-permission explanation). */
    private static void closeDialogs() throws InterruptedException {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                View close = d.findViewById(R.id.closeButton);
                close = close != null ? close : d.findViewById(R.id.cancelButton);
                if (close == null) continue; // the ad's bar goes with the ad
                close.performClick();
                run(0.2);
            }
        }
    }

    /** The cheap-member offer dialog, while it shows. */
    private static CheapMemberOfferDialogView offer() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
            if (d.isShowing() && v instanceof CheapMemberOfferDialogView) return (CheapMemberOfferDialogView) v;
        }
        return null;
    }

    private static void assertOnScreen(View v) {
        assertNotNull(v);
        assertTrue(v.isShown() && v.getGlobalVisibleRect(new Rect()));
    }
}
