// Stand-in for the SA-Alliance ad SDK's self-rendered feed load callback.
package com.seldenix.ssp.ad.api.nativead;

import com.seldenix.ssp.ad.api.SAAllianceNativeFeedAdData;

public interface SANativeFeedAdLoadListener {
    void onNativeFeedAdLoad(SAAllianceNativeFeedAdData data);

    void onResourceLoad();

    void onError(int code, String message);
}
