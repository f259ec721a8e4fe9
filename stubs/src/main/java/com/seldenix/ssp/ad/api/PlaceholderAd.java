// Stand-in helper for the SA-Alliance ad SDK stand-in (not an SDK class): makes the plain placeholder ad
// view and posts the callbacks on the main looper.
package com.seldenix.ssp.ad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class PlaceholderAd {
    /** How long a splash or full-screen placeholder stays up before it ends by itself. */
    public static final long SHOW_MILLIS = 3000;

    public static void post(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }

    /** A solid view with the word "Ad"; a tap on it is the ad's click. */
    public static TextView view(Context context, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x00, 0x89, 0x7B));
        view.setOnClickListener(onClick);
        return view;
    }

    /** Adds a placeholder filling the container. */
    public static View fill(ViewGroup container, View.OnClickListener onClick) {
        View view = view(container.getContext(), onClick);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Lays a placeholder over the whole activity (full-screen ads). */
    public static View cover(Activity activity, View.OnClickListener onClick) {
        return fill(activity.findViewById(android.R.id.content), onClick);
    }

    public static void remove(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
