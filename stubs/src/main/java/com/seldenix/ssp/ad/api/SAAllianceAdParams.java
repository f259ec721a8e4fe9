// Stand-in for the SA-Alliance ad SDK's request options; the placeholder ads ignore them.
package com.seldenix.ssp.ad.api;

public class SAAllianceAdParams {
    public void setPosId(String posId) {
    }

    public void setMute(boolean mute) {
    }

    public void setImageAcceptedWidth(int width) {
    }

    public void setImageAcceptedHeight(int height) {
    }
}
