package com.zenrera.hdearth.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GlobalConstantsTest {

    // ShowAdManager shows a one-shot interstitial while the flag is on, then turns it off by name.
    @Test
    public void oneShotAdFlagStartsOnAndIsTurnedOffByName() throws Exception {
        assertTrue(GlobalConstants.isCountryShowAD);
        GenericStaticVariableModifier.modifyStaticVariable(GlobalConstants.class, "isCountryShowAD");
        assertFalse(GlobalConstants.isCountryShowAD);
        GlobalConstants.isCountryShowAD = true;
    }
}
