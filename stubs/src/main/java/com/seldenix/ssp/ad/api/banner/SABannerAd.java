// Stand-in for the SA-Alliance ad SDK's banner ad (the app only ever destroys one).
package com.seldenix.ssp.ad.api.banner;

public class SABannerAd {
    public void destroy() {
    }
}
