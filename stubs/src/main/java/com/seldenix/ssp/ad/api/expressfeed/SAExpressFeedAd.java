// Stand-in for the SA-Alliance ad SDK's express feed ad: render() hands over a plain placeholder (a frame
// holding the "Ad" view), which shows once it is on screen and reports a tap as a click. It has no video.
package com.seldenix.ssp.ad.api.expressfeed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.seldenix.ssp.ad.api.PlaceholderAd;

public class SAExpressFeedAd {
    private final Context context;
    private SAExpressFeedAdInteractionListener listener;

    public SAExpressFeedAd(Context context) {
        this.context = context;
    }

    public String getECPM() {
        return "0";
    }

    public void setExpressFeedAdInteractionListener(SAExpressFeedAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setExpressFeedAdVideoListener(SAExpressFeedAdVideoListener listener) {
    }

    public void render() {
        PlaceholderAd.post(() -> {
            FrameLayout frame = new FrameLayout(context);
            PlaceholderAd.fill(frame, v -> { if (listener != null) listener.onAdClick(); });
            frame.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    if (listener != null) listener.onAdShow();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            if (listener != null) listener.onRenderSuccess(frame);
        }, 0);
    }

    public void destroy() {
        listener = null;
    }
}
