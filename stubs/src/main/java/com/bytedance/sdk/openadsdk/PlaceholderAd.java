// Stand-in helper for the CSJ/GroMore ad SDK stand-ins (not an SDK class): makes the plain placeholder ad
// view and posts the callbacks on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class PlaceholderAd {
    /** How long a splash or full-screen placeholder stays up before it closes by itself. */
    static final long SHOW_MILLIS = 3000;

    static void post(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }

    /** A solid view with the word "Ad"; a tap on it is the ad's click. */
    static TextView view(Context context, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        view.setOnClickListener(onClick);
        return view;
    }

    /** Lays a placeholder over the whole activity, for full-screen ads. */
    static View cover(Activity activity, View.OnClickListener onClick) {
        View view = view(activity, onClick);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    static void remove(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
