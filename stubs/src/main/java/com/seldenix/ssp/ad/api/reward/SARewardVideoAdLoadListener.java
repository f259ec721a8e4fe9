// Stand-in for the SA-Alliance ad SDK's reward video load callback.
package com.seldenix.ssp.ad.api.reward;

public interface SARewardVideoAdLoadListener {
    void onRewardVideoAdLoad(SARewardVideoAd ad);

    void onResourceLoad();

    void onError(int code, String message);
}
