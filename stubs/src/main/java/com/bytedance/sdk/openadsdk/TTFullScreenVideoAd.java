// Stand-in for the CSJ/GroMore ad SDK's TTFullScreenVideoAd: shows a plain placeholder over the activity,
// which completes and closes by itself after a few seconds.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        shown = true;
        PlaceholderAd.post(() -> {
            View cover = PlaceholderAd.cover(activity, v -> { if (listener != null) listener.onAdVideoBarClick(); });
            if (listener != null) listener.onAdShow();
            PlaceholderAd.post(() -> {
                PlaceholderAd.remove(cover);
                if (listener != null) {
                    listener.onVideoComplete();
                    listener.onAdClose();
                }
            }, PlaceholderAd.SHOW_MILLIS);
        }, 0);
    }

    /** Ready until shown. */
    public MediationBaseManager getMediationManager() {
        return new MediationBaseManager() {
            @Override
            public boolean isReady() {
                return !shown;
            }
        };
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
