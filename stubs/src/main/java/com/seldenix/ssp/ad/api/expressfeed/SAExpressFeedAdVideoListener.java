// Stand-in for the SA-Alliance ad SDK's express feed video callback; the placeholder has no video, so it
// is never called.
package com.seldenix.ssp.ad.api.expressfeed;

public interface SAExpressFeedAdVideoListener {
    void onVideoLoad();

    void onVideoError(int code, String message);

    void onVideoStartPlay();

    void onVideoPause();

    void onVideoResume();

    void onVideoComplete();
}
