// Stand-in for the SA-Alliance ad SDK's init callback.
package com.seldenix.ssp.ad.api;

public interface YTAdInitSdkListener {
    void initResult(boolean success, String error);
}
