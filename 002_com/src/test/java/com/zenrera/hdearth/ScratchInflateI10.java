package com.zenrera.hdearth;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Temporary (issue 10 helper): inflates each listed layout and writes a PNG; deleted after use.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ScratchInflateI10 {
    @Test
    public void inflateAll() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.setTheme(R.style.Theme_HDEarth);
        for (String name : Files.readAllLines(Paths.get("/tmp/i10/one.txt"))) {
            if (name.isEmpty()) continue;
            try {
                int id = a.getResources().getIdentifier(name, "layout", a.getPackageName());
                FrameLayout parent = new FrameLayout(a);
                View v = LayoutInflater.from(a).inflate(id, parent, false);
                parent.addView(v);
                parent.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
                parent.layout(0, 0, 360, 640);
                Bitmap b = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
                b.eraseColor(Color.rgb(200, 200, 200));
                parent.draw(new Canvas(b));
                try (FileOutputStream o = new FileOutputStream("/tmp/i10/png/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
                System.out.println("OK " + name + " " + v.getClass().getSimpleName() + " ctx=" + v.getContext().getClass().getSimpleName());
                if (name.equals("activity_feedback")) { android.widget.TextView t = (android.widget.TextView) ((android.view.ViewGroup) v).getChildAt(1); android.util.TypedValue tv = new android.util.TypedValue(); t.getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true); t.getContext().getTheme().resolveAttribute(android.R.attr.textColorSecondary, tv, true); System.out.println("DBG2 tcs=" + tv); t.getContext().getTheme().resolveAttribute(android.R.attr.textAppearance, tv, true); System.out.println("DBG3 ta=" + tv + " " + t.getResources().getResourceName(tv.resourceId)); t.getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true); System.out.println("DBG color=" + Integer.toHexString(t.getCurrentTextColor()) + " ctx=" + t.getContext() + " tcp=" + tv + " " + Integer.toHexString(tv.data)); }
            } catch (Throwable t) {
                System.out.println("FAIL " + name + " " + t);
            }
        }
    }
}
