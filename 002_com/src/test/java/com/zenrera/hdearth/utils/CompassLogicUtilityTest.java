package com.zenrera.hdearth.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The home tab's compass readings for the 先天洛书 and 六十甲子 plates. */
public class CompassLogicUtilityTest {

    @Test
    public void readingsFollowTheLuoShuSquareAndTheNaYinElements() {
        // 先天八卦 sit 坤 north and 坎 west; the Luo Shu square gives them 1 and 7.
        assertEquals("坤 1", CompassLogicUtility.getXianTianLuoShu(0f));
        assertEquals("坎 7", CompassLogicUtility.getXianTianLuoShu(270f));
        // 甲子 is 海中金 and 戊辰 大林木.
        assertEquals("甲子(金)", CompassLogicUtility.get60JiaZiElement(0f));
        assertEquals("戊辰(木)", CompassLogicUtility.get60JiaZiElement(24f));
    }
}
