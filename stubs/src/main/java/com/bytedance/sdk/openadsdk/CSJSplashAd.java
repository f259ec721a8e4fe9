// Stand-in for the CSJ/GroMore ad SDK's CSJSplashAd: a plain placeholder that shows once its view is
// handed out and closes by itself after a few seconds.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class CSJSplashAd {
    private final Context context;
    private final MediationBaseManager mediationManager = new MediationBaseManager();
    private SplashAdListener listener;
    private View view;

    CSJSplashAd(Context context) {
        this.context = context;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    /** The caller adds the view; show follows, and close (type 0, time up) after SHOW_MILLIS. */
    public View getSplashView() {
        if (view == null) {
            view = PlaceholderAd.view(context, v -> { if (listener != null) listener.onSplashAdClick(this); });
            PlaceholderAd.post(() -> { if (listener != null) listener.onSplashAdShow(this); }, 0);
            PlaceholderAd.post(() -> { if (listener != null) listener.onSplashAdClose(this, 0); }, PlaceholderAd.SHOW_MILLIS);
        }
        return view;
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
