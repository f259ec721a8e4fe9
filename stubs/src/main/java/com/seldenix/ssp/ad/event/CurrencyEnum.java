// Stand-in for the SA-Alliance ad SDK's CurrencyEnum (currency of a bid price).
package com.seldenix.ssp.ad.event;

public enum CurrencyEnum {
    CNY
}
