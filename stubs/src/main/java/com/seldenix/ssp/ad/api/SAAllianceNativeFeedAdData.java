// Stand-in for the SA-Alliance ad SDK's self-rendered feed ad: a plain placeholder titled "Ad", with no
// images, no video and no app to download; it shows once registered and reports taps as clicks.
package com.seldenix.ssp.ad.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SAAllianceNativeFeedAdData {
    public String getTitle() {
        return "Ad";
    }

    public String getDesc() {
        return "";
    }

    public List<String> getImgUrl() {
        return Collections.emptyList();
    }

    public String getECPM() {
        return "0";
    }

    public String getApkName() {
        return null;
    }

    public String getPermissionUrl() {
        return null;
    }

    public String getPrivacyUrl() {
        return null;
    }

    public String getVersionName() {
        return null;
    }

    public String getAppIntro() {
        return null;
    }

    public String getAppPublisher() {
        return null;
    }

    public NMPlayerView getNmApAdVideo(Context context) {
        return null;
    }

    public void registerPACAViews(Activity activity, ViewGroup container, ArrayList<View> clickViews, NMNativeADEventListener listener) {
        View.OnClickListener click = v -> listener.onAdClicked();
        PlaceholderAd.fill(container, click);
        if (clickViews != null) {
            for (View view : clickViews) view.setOnClickListener(click);
        }
        PlaceholderAd.post(listener::onAdExposed, 0);
    }
}
