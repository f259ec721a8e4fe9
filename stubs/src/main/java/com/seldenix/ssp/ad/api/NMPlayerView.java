// Stand-in for the SA-Alliance ad SDK's feed ad video view; the placeholder ads have no video, so none is
// ever made.
package com.seldenix.ssp.ad.api;

import android.content.Context;
import android.widget.FrameLayout;

public class NMPlayerView extends FrameLayout {
    public NMPlayerView(Context context) {
        super(context);
    }

    public void setNMApAdNativeVideoviewListener(NMAPAdNativeVideoViewListener listener) {
    }

    public interface NMAPAdNativeVideoViewListener {
        void onVideoLoading();

        void onVideoReady();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoCompleted();

        void onVideoStop();

        void onVideoError(int errorCode);
    }
}
