// Stand-in for the SA-Alliance ad SDK's splash load callback.
package com.seldenix.ssp.ad.api.splash;

public interface SASplashAdLoadListener {
    void onSplashAdLoad(SASplashAd ad);

    void onResourceLoad();

    void onTimeOut();

    void onError(int code, String message);
}
