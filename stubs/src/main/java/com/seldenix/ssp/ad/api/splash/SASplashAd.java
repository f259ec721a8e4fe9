// Stand-in for the SA-Alliance ad SDK's splash ad: a plain placeholder that shows in the container and
// ends by itself (time over) after a few seconds; a tap is a click.
package com.seldenix.ssp.ad.api.splash;

import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.PlaceholderAd;

public class SASplashAd {
    private SASplashAdInteractionListener listener;

    public String getECPM() {
        return "0";
    }

    public void setSplashAdInteractionListener(SASplashAdInteractionListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    /** Stand-in's own: what SAAllianceAd.showSplash does with this ad. */
    public void show(ViewGroup container) {
        PlaceholderAd.fill(container, v -> { if (listener != null) listener.onAdClick(); });
        PlaceholderAd.post(() -> { if (listener != null) listener.onAdShow(); }, 0);
        PlaceholderAd.post(() -> { if (listener != null) listener.onAdTimeOver(); }, PlaceholderAd.SHOW_MILLIS);
    }
}
