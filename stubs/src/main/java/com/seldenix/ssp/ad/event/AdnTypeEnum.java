// Stand-in for the SA-Alliance ad SDK's AdnTypeEnum (kind of ad network that won a bid).
package com.seldenix.ssp.ad.event;

public enum AdnTypeEnum {
    OTHER_ADN
}
