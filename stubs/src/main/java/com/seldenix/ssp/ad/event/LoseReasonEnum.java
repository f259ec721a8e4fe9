// Stand-in for the SA-Alliance ad SDK's LoseReasonEnum (reason a bid was lost).
package com.seldenix.ssp.ad.event;

public enum LoseReasonEnum {
    PRICE_LOW, LOAD_TIMEOUT
}
