package com.zenrera.hdearth.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrera.hdearth.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Content screens show what the stand-in server (stubs/server/data) answers to the requests they make. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void countriesListsTheContinentsCountries() throws Exception {
        Activity a = start(CountryActivity.class);
        waitForText(a, "日本");
        waitForText(a, "澳大利亚");
    }

    @Test
    public void countryInfoShowsTheAskedCountry() throws Exception {
        Activity a = start(CountryInfoActivity.class, "id", "2", "img", "japan.png", "type", "country");
        waitForText(a, "Japan");
        waitForText(a, "首都：东京");
    }

    @Test
    public void geographyListsChinaSections() throws Exception {
        waitForText(start(GeographyActivity.class), "珠穆朗玛峰");
    }

    @Test
    public void discoverShowsGroupsAndRecommendedSections() throws Exception {
        Activity a = start(DiscoverActivity.class);
        waitForText(a, "城市漫游");
        waitForText(a, "每日精选");
        waitForText(a, "彩林叠瀑");
    }

    @Test
    public void videoGroupShowsTheGroupsVideos() throws Exception {
        Activity a = start(VideoPlayActivity.class, "groupId", "2", "groupName", "城市漫游");
        waitForText(a, "外滩夜景");
        waitForText(a, "城市漫游 | 全2集");
        waitForText(a, "@城市漫游");
    }

    @Test
    public void vrSpotsShowTheirPictures() throws Exception {
        Activity a = start(VRScenicActivity.class);
        View item = (View) waitForText(a, "长城").getParent().getParent();
        ImageView image = item.findViewById(R.id.grid_item_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable, "picture of 长城");
    }

    static <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(cls, intent);
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        started.add(c);
        return c.setup().get();
    }

    /** The activity `from` started (within 20 s), itself started. */
    static Activity next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, "an activity from " + from);
        return start(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
    }

    /** Destroys the started activities (a video screen's player keeps loading until then) and Glide. */
    static void closeAll() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        started.clear();
        Glide.tearDown();
    }

    /** A shown text view of the activity or of a dialog in front holding text, once the replies have come (20 s). */
    static TextView waitForText(Activity a, String text) throws Exception {
        return waitForText(a, text, 400);
    }

    /** The same, within tries turns of 50 ms. */
    static TextView waitForText(Activity a, String text, int tries) throws Exception {
        TextView[] found = new TextView[1];
        waitFor(() -> {
            found[0] = find(a.getWindow().getDecorView(), text);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (found[0] == null && d.isShowing()) found[0] = find(d.getWindow().getDecorView(), text);
            }
            return found[0] != null;
        }, "\"" + text + "\" on " + a.getClass().getSimpleName(), tries);
        return found[0];
    }

    /** Runs the main looper while the stand-in's replies arrive on other threads (20 s). */
    static void waitFor(BooleanSupplier done, String what) throws InterruptedException {
        waitFor(done, what, 400);
    }

    /** The same, within tries turns of 50 ms. */
    static void waitFor(BooleanSupplier done, String what, int tries) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("no " + what, i < tries);
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Clicks the list item (the RecyclerView's child) that holds v. */
    static void clickItem(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
    }

    /** A shown text view under v holding text. */
    private static TextView find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }
}
