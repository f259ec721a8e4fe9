// Stand-in for the SA-Alliance ad SDK's feed ad event callback.
package com.seldenix.ssp.ad.api;

public interface NMNativeADEventListener {
    void onAdExposed();

    void onAdClicked();
}
