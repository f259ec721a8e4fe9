// Stand-in for the CSJ/GroMore ad SDK's MediationSplashRequestInfo (fallback splash source); the
// placeholder ads ignore it.
package com.bytedance.sdk.openadsdk.mediation.ad;

public abstract class MediationSplashRequestInfo {
    public MediationSplashRequestInfo(String adnName, String adnSlotId, String appId, String appKey) {
    }
}
