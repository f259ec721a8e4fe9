// Stand-in for the CSJ/GroMore ad SDK's MediationViewBinder (view ids of a self-rendered native ad).
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationViewBinder {
}
