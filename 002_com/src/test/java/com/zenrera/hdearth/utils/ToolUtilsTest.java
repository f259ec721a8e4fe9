package com.zenrera.hdearth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.zenrera.hdearth.entity.AdConfigData2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ToolUtilsTest {

    private static AdConfigData2 config(String adType) {
        AdConfigData2 data = new AdConfigData2();
        data.setAdType(adType);
        data.setEventId(adType + "_event");
        data.setMasterSwitch(true);
        data.setUnAttributionSwitch(true);
        return data;
    }

    @Test
    public void adConfigIsChosenByTypeAndFallsBackToSwitchedOff() {
        SharedPreferencesManager spm = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        spm.saveAdConfigDataList(Arrays.asList(config("Splash"), config("HotOpen")));

        assertEquals("HotOpen_event", ToolUtils.getAdConfigForType(spm, "HotOpen").getEventId());

        AdConfigData2 unknown = ToolUtils.getAdConfigForType(spm, "MapDetail");
        assertNotNull(unknown);
        assertFalse(unknown.isMasterSwitch());
        assertFalse(unknown.isUnAttributionSwitch());
    }
}
