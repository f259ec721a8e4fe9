package com.zenrera.hdearth;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import com.zenrera.hdearth.utils.RetrofitClient;
import com.zenrera.hdearth.utils.RetrofitClient2;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here (not a test: surefire runs it only when asked by name):
 *   mvn -q test -pl 002_com -Dtest=Launch [-Dactivity=.activity.MainActivity] [-Dextra.K=V] [-Dwait=5]
 *       [-Dclick=step,step] [-Dlocation=lat,lon] [-Dheading=deg] [-Dpng=target/launch.png]
 * Runs the main looper and background work for -Dwait seconds, then takes each step in the front activity's front
 * dialog (else a dialog of it under that one, or the activity), following each activity that gets started and
 * returning to the one below when it finishes,
 * printing the visible view tree and any new toast after each step, and writes a PNG of the last screen.
 * Steps: id (click), id=text (type), text:T (click the view showing T), item:id:N (click row N of a list),
 * back, js:Bridge.method:arg|arg (the page calls the app's JavaScript interface Bridge).
 * It plays the phone's part: a loaded page finishes, an activity's result reaches the one below, the device has
 * an ANDROID_ID, an install time and media info, and with -Dlocation a position, with -Dheading its sensors
 * (lying flat, its top deg degrees clockwise from north).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    private static final int[] SENSORS = {Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR,
            Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD};
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final List<Context> contexts = new ArrayList<>();
    private final Map<WebView, String> pagesFinished = new WeakHashMap<>(), scripts = new WeakHashMap<>();
    private int toastsSeen;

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
        // The phone's facts that the host leaves empty
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "6c61756e63680001");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        if (System.getProperty("location") != null) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        phone(app);
        System.out.println("app=" + app.getClass().getName() + " intent=" + intent);
        start(intent);
        String steps = System.getProperty("click", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
            step(app, step.trim());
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
        ActivityController<? extends Activity> below = activities.peek();
        if (below != null && !below.get().isFinishing()) below.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        phone(c.get());  // each context has its own location and sensor managers here
        activities.push(c.setup());
        if (below != null && !below.get().isFinishing()) below.stop();
        settle();
    }

    /**
     * Waits (at most 2 s) until the backend has answered each request in flight, as a phone's network does before the
     * main thread's next turn: the splash reads the ad config, asked for alongside the login, once the login is in.
     */
    public static void awaitReplies() throws InterruptedException {
        for (int i = 0; i < 100 && ((OkHttpClient) RetrofitClient.getClient().callFactory()).dispatcher().runningCallsCount()
                + ((OkHttpClient) RetrofitClient2.getClient().callFactory()).dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
    }

    /** Runs the main looper (its clock with real time) and lets background threads work; follows started activities. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("wait", "3")) * 1000);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            awaitReplies();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sense();
            for (ActivityController<? extends Activity> c : activities) pages(c.get().getWindow().getDecorView());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && !activities.isEmpty()) next = shadowOf(activities.peek().get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("== started " + next.getComponent().getClassName());
                start(next);
                return;
            }
            while (activities.size() > 1 && activities.peek().get().isFinishing()) {
                Activity done = activities.pop().pause().get();
                ActivityController<? extends Activity> below = activities.peek();
                if (below.get().isFinishing()) continue;
                System.out.println("== back to " + below.get().getClass().getName());
                below.restart();
                try {  // its result goes to the activity that started it for one
                    shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                }
                pages(below.get().getWindow().getDecorView());
                below.resume();
            }
        }
        print(front(), "");
        List<?> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsSeen) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toastsSeen = toasts.size();
    }

    private void step(Application app, String s) throws Exception {
        View root = front();
        Activity top = activities.peek().get();
        if (s.equals("back")) {
            System.out.println("== back");
            Dialog d = null;  // the key goes to the front dialog that takes keys (not the ad's bar)
            for (Dialog k : showing()) if ((k.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) d = k;
            if (d != null) d.onBackPressed(); else top.onBackPressed();
            return;
        }
        if (s.startsWith("text:")) {
            View v = byText(root, s.substring(5));
            if (v == null) v = byText(top.getWindow().getDecorView(), s.substring(5));
            while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            System.out.println("== click " + s + (v == null ? ": not found" : ""));
            if (v != null) v.performClick();
            return;
        }
        if (s.startsWith("js:")) {
            String[] p = s.substring(3).split(":", 2), call = p[0].split("\\.");
            String[] args = p.length > 1 ? p[1].split("\\|", -1) : new String[0];
            WebView w = webView(top.getWindow().getDecorView(), call[0]);
            Object bridge = w == null ? null : shadowOf(w).getJavascriptInterface(call[0]);
            Method m = null;
            for (Method k : bridge == null ? new Method[0] : bridge.getClass().getDeclaredMethods()) {
                if (k.getName().equals(call[1]) && k.getParameterCount() == args.length) m = k;
            }
            System.out.println("== " + s + (m == null ? ": not found" : ""));
            if (m == null) return;
            Object[] v = new Object[args.length];
            for (int i = 0; i < v.length; i++) {
                Class<?> t = MethodType.methodType(m.getParameterTypes()[i]).wrap().returnType();
                v[i] = t == String.class ? args[i] : t.getMethod("valueOf", String.class).invoke(null, args[i]);
            }
            m.setAccessible(true);
            m.invoke(bridge, v);
            return;
        }
        String id = s.startsWith("item:") ? s.substring(5, s.lastIndexOf(':')) : s.split("=", 2)[0];
        int rid = app.getResources().getIdentifier(id, "id", app.getPackageName());
        View v = root.findViewById(rid);
        List<Dialog> under = showing();  // a window that is not touch-modal (the ad's bar) lets touches through
        for (int i = under.size() - 1; v == null && i >= 0; i--) v = under.get(i).getWindow().getDecorView().findViewById(rid);
        if (v == null) v = top.getWindow().getDecorView().findViewById(rid);
        System.out.println("== " + s + (v == null ? ": not found" : ""));
        if (v == null) return;
        if (s.startsWith("item:")) {
            int n = Integer.parseInt(s.substring(s.lastIndexOf(':') + 1));
            if (v instanceof AdapterView) {
                AdapterView<?> a = (AdapterView<?>) v;
                a.performItemClick(a.getChildAt(n - a.getFirstVisiblePosition()), n, a.getItemIdAtPosition(n));
            } else if (!((ViewGroup) v).getChildAt(n).performClick()) {
                clickFirst(((ViewGroup) v).getChildAt(n));
            }
        } else if (s.contains("=")) {
            ((TextView) v).setText(s.substring(s.indexOf('=') + 1));
        } else {
            v.performClick();
        }
    }

    /** The phone's position and sensors, given to this context's managers. */
    private void phone(Context c) {
        contexts.add(c);
        String at = System.getProperty("location");
        if (at != null) {
            LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                shadowOf(lm).setProviderEnabled(p, true);
                Location l = new Location(p);
                l.setLatitude(Double.parseDouble(at.split(",")[0]));
                l.setLongitude(Double.parseDouble(at.split(",")[1]));
                l.setTime(System.currentTimeMillis());
                l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(lm).setLastKnownLocation(p, l);
            }
        }
        if (System.getProperty("heading") != null) {
            SensorManager sm = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
            for (int type : SENSORS) shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
        }
    }

    /** Gives each listener the phone's fix and sensor readings, as a phone does while the app runs. */
    private void sense() {
        String at = System.getProperty("location"), heading = System.getProperty("heading");
        for (Context c : contexts) {
            if (at != null) {
                LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
                for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (!shadowOf(lm).getLocationUpdateListeners(p).isEmpty()) shadowOf(lm).simulateLocation(lm.getLastKnownLocation(p));
                }
            }
            if (heading == null) continue;
            // Lying flat, top at deg from north: a turn of -deg about the z axis; gravity up, the field north and down.
            double a = Math.toRadians(Double.parseDouble(heading));
            float[][] values = {{0, 0, (float) -Math.sin(a / 2), (float) Math.cos(a / 2)}, {0, 0, (float) -Math.sin(a / 2), (float) Math.cos(a / 2)},
                    {0, 0, SensorManager.GRAVITY_EARTH}, {(float) (-22 * Math.sin(a)), (float) (22 * Math.cos(a)), -40}};
            SensorManager sm = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
            for (int i = 0; i < SENSORS.length; i++) {
                Sensor sensor = sm.getDefaultSensor(SENSORS[i]);
                shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values[i])
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
            }
        }
    }

    /** A page that a WebView loaded is in: its client hears so once, as on a phone. Prints the JavaScript the app gives a page. */
    private void pages(View v) {
        if (v instanceof WebView) {
            ShadowWebView w = shadowOf((WebView) v);
            String url = w.getLastLoadedUrl(), js = w.getLastEvaluatedJavascript();
            if (url != null && !url.startsWith("javascript:") && !url.equals(pagesFinished.put((WebView) v, url)) && w.getWebViewClient() != null) {
                w.getWebViewClient().onPageFinished((WebView) v, url);
            }
            if (js != null && !js.equals(scripts.put((WebView) v, js))) System.out.println("js> " + js);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) pages(((ViewGroup) v).getChildAt(i));
    }

    private static boolean clickFirst(View v) {
        if (v.hasOnClickListeners()) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickFirst(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /** The visible WebView whose page has the JavaScript interface named bridge. */
    private static WebView webView(View v, String bridge) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof WebView && shadowOf((WebView) v).getJavascriptInterface(bridge) != null) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i), bridge);
            if (w != null) return w;
        }
        return null;
    }

    private static View byText(View v, String t) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && t.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = byText(((ViewGroup) v).getChildAt(i), t);
            if (r != null) return r;
        }
        return null;
    }

    private View front() {
        List<Dialog> d = showing();
        return !d.isEmpty() ? d.get(d.size() - 1).getWindow().getDecorView() : activities.peek().get().getWindow().getDecorView();
    }

    /**
     * The front activity's dialogs still showing, the front one last: an earlier one is in front again when the later
     * ones are gone, and an activity's dialogs are hidden with it while another activity is over it.
     */
    private List<Dialog> showing() {
        Activity top = activities.peek().get();
        List<Dialog> d = new ArrayList<>(ShadowDialog.getShownDialogs());
        d.removeIf(k -> {
            Context c = k.getContext();  // a dialog's context wraps its activity's
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            return !k.isShowing() || c != top;
        });
        return d;
    }

    private void print(View v, String indent) {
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
        if (v instanceof WebView) {
            ShadowWebView w = shadowOf((WebView) v);
            s.append(" url=").append(pagesFinished.get(v)).append(" js=").append(w.getLastEvaluatedJavascript());
        }
        System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
