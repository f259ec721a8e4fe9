// Stand-in for the CSJ/GroMore ad SDK's base of one native ad from a custom ad network. No mediation runs
// here (nothing bids), so what the ad reports goes nowhere.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeAdAppInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;

import java.util.List;

public abstract class MediationCustomNativeAd {
    public void render() {
    }

    public void registerView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews,
                             List<View> skipViews, MediationViewBinder viewBinder) {
    }

    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        return MediationConstant.AdIsReadyStatus.AD_IS_READY;
    }

    public View getExpressView() {
        return null;
    }

    public boolean hasDislike() {
        return false;
    }

    public void onDestroy() {
    }

    public boolean isClientBidding() {
        return false;
    }

    public final void setExpressAd(boolean expressAd) {
    }

    public final void setBiddingPrice(double price) {
    }

    public final void setTitle(String title) {
    }

    public final void setDescription(String description) {
    }

    public final void setAdImageMode(int mode) {
    }

    public final void setImageList(List<String> images) {
    }

    public final void setNativeAdAppInfo(MediationNativeAdAppInfo appInfo) {
    }

    public final void callAdShow() {
    }

    public final void callAdClick() {
    }

    public final void callDislikeSelected(int position, String reason) {
    }

    public final void callRenderSuccess(float width, float height) {
    }

    public final void callRenderFail(View view, int code, String message) {
    }

    public final void callVideoStart() {
    }

    public final void callVideoPause() {
    }

    public final void callVideoResume() {
    }

    public final void callVideoCompleted() {
    }

    public final void callVideoError(int code, String message) {
    }
}
