// Stand-in for the SA-Alliance ad SDK's reward details.
package com.seldenix.ssp.ad.bean;

public class RewardInfo {
    private final boolean valid;
    private final String rewardAmount;
    private final String rewardName;

    public RewardInfo(boolean valid, String rewardAmount, String rewardName) {
        this.valid = valid;
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName;
    }

    public boolean isValid() {
        return valid;
    }

    public String getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }
}
