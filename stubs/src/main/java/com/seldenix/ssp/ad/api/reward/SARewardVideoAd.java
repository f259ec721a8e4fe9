// Stand-in for the SA-Alliance ad SDK's reward video ad: a plain placeholder over the activity that plays
// to its end by itself after a few seconds (complete, reward verified, close); a tap is a click.
package com.seldenix.ssp.ad.api.reward;

import android.app.Activity;
import android.view.View;

import com.seldenix.ssp.ad.api.PlaceholderAd;
import com.seldenix.ssp.ad.bean.RewardInfo;

public class SARewardVideoAd {
    private SARewardVideoAdInteractionListener listener;

    public String getECPM() {
        return "0";
    }

    public void setRewardVideoAdInteractionListener(SARewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    /** Stand-in's own: what SAAllianceAd.showRewardAd does with this ad. */
    public void show(Activity activity) {
        View cover = PlaceholderAd.cover(activity, v -> { if (listener != null) listener.onAdClick(); });
        PlaceholderAd.post(() -> { if (listener != null) listener.onAdShow(); }, 0);
        PlaceholderAd.post(() -> {
            PlaceholderAd.remove(cover);
            if (listener != null) {
                listener.onVideoComplete();
                listener.onRewardVerify(new RewardInfo(true, null, null));
                listener.onAdClose();
            }
        }, PlaceholderAd.SHOW_MILLIS);
    }
}
