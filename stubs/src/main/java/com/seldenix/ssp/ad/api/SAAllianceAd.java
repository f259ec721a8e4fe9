// Stand-in for the SA-Alliance ad SDK's SAAllianceAd: every load succeeds with a plain placeholder ad,
// called back on the main looper; show puts up the ad this object loaded last. Nothing bids here.
package com.seldenix.ssp.ad.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdLoadListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAd;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAdLoadListener;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAd;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.seldenix.ssp.ad.api.splash.SASplashAd;
import com.seldenix.ssp.ad.api.splash.SASplashAdLoadListener;
import com.seldenix.ssp.ad.event.AdnTypeEnum;
import com.seldenix.ssp.ad.event.CurrencyEnum;
import com.seldenix.ssp.ad.event.LoseReasonEnum;

import java.util.Collections;
import java.util.Map;

public class SAAllianceAd {
    private final Activity activity;
    private SASplashAd splashAd;
    private SAInterstitialAd interstitialAd;
    private SARewardVideoAd rewardVideoAd;

    SAAllianceAd(Activity activity) {
        this.activity = activity;
    }

    /** extra: the callers pass null. */
    public void loadSASplashAd(SAAllianceAdParams params, Object extra, int timeoutMillis, SASplashAdLoadListener listener) {
        SASplashAd ad = splashAd = new SASplashAd();
        PlaceholderAd.post(() -> listener.onSplashAdLoad(ad), 0);
    }

    public void showSplash(ViewGroup container) {
        if (splashAd != null) splashAd.show(container);
    }

    public void loadSAInterstitialAd(SAAllianceAdParams params, SAInterstitialAdLoadListener listener) {
        SAInterstitialAd ad = interstitialAd = new SAInterstitialAd();
        PlaceholderAd.post(() -> listener.onInterstitialAdLoad(ad), 0);
    }

    public void showInterstitial(Activity activity) {
        if (interstitialAd != null) interstitialAd.show(activity);
    }

    public void loadSARewardAd(SAAllianceAdParams params, SARewardVideoAdLoadListener listener) {
        SARewardVideoAd ad = rewardVideoAd = new SARewardVideoAd();
        PlaceholderAd.post(() -> listener.onRewardVideoAdLoad(ad), 0);
    }

    public void showRewardAd(Activity activity) {
        if (rewardVideoAd != null) rewardVideoAd.show(activity);
    }

    public void loadSANativeFeedAd(SAAllianceAdParams params, SANativeFeedAdLoadListener listener) {
        PlaceholderAd.post(() -> listener.onNativeFeedAdLoad(new SAAllianceNativeFeedAdData()), 0);
    }

    /** extra: the callers pass null. */
    public void loadSAExpressFeedAd(SAAllianceAdParams params, Object extra, SAExpressFeedAdLoadListener listener) {
        PlaceholderAd.post(() -> listener.onExpressFeedAdLoad(Collections.singletonList(new SAExpressFeedAd(activity))), 0);
    }

    public void notifyBiddingWin(float price, CurrencyEnum currency, AdnTypeEnum winner, Map<String, Object> extra) {
    }

    public void notifyBiddingLose(float price, CurrencyEnum currency, AdnTypeEnum winner, LoseReasonEnum reason, Map<String, Object> extra) {
    }
}
