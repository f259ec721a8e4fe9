// Stand-in for the SA-Alliance ad SDK's reward video interaction callback.
package com.seldenix.ssp.ad.api.reward;

import com.seldenix.ssp.ad.bean.RewardInfo;

public interface SARewardVideoAdInteractionListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onVideoComplete();

    void onVideoError();

    void onRewardVerify(RewardInfo rewardInfo);
}
