// Stand-in for the CSJ/GroMore ad SDK's MediationRewardItem (the reward a custom network grants).
package com.bytedance.sdk.openadsdk.mediation.custom;

import java.util.Map;

public interface MediationRewardItem {
    boolean rewardVerify();

    float getAmount();

    String getRewardName();

    Map<String, Object> getCustomData();
}
