// Stand-in for the CSJ/GroMore ad SDK's MediationCustomServiceConfig (a custom ad network's slot).
package com.bytedance.sdk.openadsdk.mediation.custom;

public interface MediationCustomServiceConfig {
    String getADNNetworkSlotId();
}
