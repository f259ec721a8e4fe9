// Stand-in for the CSJ/GroMore ad SDK's MediationCustomInitConfig (what a custom ad network is
// initialised with).
package com.bytedance.sdk.openadsdk.mediation.custom;

public interface MediationCustomInitConfig {
    String getAppId();
}
