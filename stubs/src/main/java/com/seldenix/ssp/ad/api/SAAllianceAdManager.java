// Stand-in for the SA-Alliance ad SDK's ad manager: hands out placeholder ad loaders.
package com.seldenix.ssp.ad.api;

import android.app.Activity;

public class SAAllianceAdManager {
    public SAAllianceAd createSAAllianceAd(Activity activity) {
        return new SAAllianceAd(activity);
    }
}
