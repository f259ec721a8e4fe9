// Stand-in for the SA-Alliance ad SDK's interstitial ad: a plain placeholder over the activity that goes
// away by itself (dismiss) after a few seconds; a tap is a click.
package com.seldenix.ssp.ad.api.interstitial;

import android.app.Activity;
import android.view.View;

import com.seldenix.ssp.ad.api.PlaceholderAd;

public class SAInterstitialAd {
    private SAInterstitialAdInteractionListener listener;

    public String getECPM() {
        return "0";
    }

    public void setInterstitialAdInteractionListener(SAInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    /** Stand-in's own: what SAAllianceAd.showInterstitial does with this ad. */
    public void show(Activity activity) {
        View cover = PlaceholderAd.cover(activity, v -> { if (listener != null) listener.onAdClick(); });
        PlaceholderAd.post(() -> { if (listener != null) listener.onAdShow(); }, 0);
        PlaceholderAd.post(() -> {
            PlaceholderAd.remove(cover);
            if (listener != null) listener.onAdDismiss();
        }, PlaceholderAd.SHOW_MILLIS);
    }
}
