package com.zenrera.hdearth;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here (not a test: surefire runs it only when asked by name):
 *   mvn -q test -pl 002_com -Dtest=Launch [-Dactivity=.activity.MainActivity] [-Dextra.K=V] [-Dwait=5]
 *       [-Dclick=id1,id2] [-Dpng=target/launch.png]
 * Runs the main looper and background work for -Dwait seconds, then clicks each named view in the front
 * dialog (or the front activity, following each activity that gets started), printing the visible view tree
 * after each step, and writes a PNG of the last screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    private final Deque<Activity> activities = new ArrayDeque<>();

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        Intent intent = name == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        for (String k : System.getProperties().stringPropertyNames()) {
            if (k.startsWith("extra.")) intent.putExtra(k.substring(6), System.getProperty(k));
        }
        System.out.println("app=" + app.getClass().getName() + " intent=" + intent);
        start(intent);
        String clicks = System.getProperty("click", "");
        for (String id : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            View root = front();
            View v = root.findViewById(app.getResources().getIdentifier(id.trim(), "id", app.getPackageName()));
            if (v == null) v = activities.peek().getWindow().getDecorView()
                    .findViewById(app.getResources().getIdentifier(id.trim(), "id", app.getPackageName()));
            System.out.println("== click " + id + (v == null ? ": not found" : ""));
            if (v != null) v.performClick();
            settle();
        }
        View root = front();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File(System.getProperty("png", "target/launch.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.push(Robolectric.buildActivity(cls, intent).setup().get());
        settle();
    }

    /** Runs the main looper (its clock with real time) and lets background threads work; follows started activities. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("wait", "3")) * 1000);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && !activities.isEmpty()) next = shadowOf(activities.peek()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("== started " + next.getComponent().getClassName());
                start(next);
                return;
            }
            while (activities.size() > 1 && activities.peek().isFinishing()) activities.pop();
        }
        print(front(), "");
    }

    private View front() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : activities.peek().getWindow().getDecorView();
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                s.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                s.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) s.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
