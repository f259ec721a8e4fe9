// Stand-in for the SA-Alliance ad SDK's interstitial interaction callback.
package com.seldenix.ssp.ad.api.interstitial;

public interface SAInterstitialAdInteractionListener {
    void onAdShow();

    void onAdClick();

    void onAdDismiss();

    void onAdError(int code, String message);

    void onSkippedVideo();
}
