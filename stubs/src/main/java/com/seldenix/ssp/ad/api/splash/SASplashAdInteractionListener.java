// Stand-in for the SA-Alliance ad SDK's splash interaction callback.
package com.seldenix.ssp.ad.api.splash;

public interface SASplashAdInteractionListener {
    void onAdShow();

    void onAdClick();

    void onAdSkip();

    void onAdTimeOver();
}
