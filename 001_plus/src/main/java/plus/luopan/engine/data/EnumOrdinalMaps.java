/*
 * Holds three separate maps filled in one static block, for two different Auspiciousness enums and
 * for Element. Each array is sized by values(), so any current ordinal is a valid index, and a
 * constant that is not listed reads 0.
 */
package plus.luopan.engine.data;

import plus.luopan.engine.calculator.ChangShengMountainCalc;
import plus.luopan.engine.calculator.XiangfaCalculator;

/**
 * EnumOrdinalMaps - Enum 映射表
 *
 * 将各 Enum 的 0-based ordinal 映射到 1-based 的 switch 分支序号。
 *
 * 所有数组均在类加载时一次性填充。
 */
public abstract class EnumOrdinalMaps {
    /**
     * ChangShengMountainCalc.Auspiciousness maps JI to 1, XIONG to 2 and PING to 3.
     */
    public static final int[] $EnumSwitchMapping$0;
    /**
     * Element uses its own order here: WATER 1, WOOD 2, FIRE 3, METAL 4, EARTH 5. METAL and EARTH
     * are swapped compared with ElementMountainOrdinalMaps, so the two arrays do not share
     * numbers.
     */
    public static final int[] $EnumSwitchMapping$1;
    /**
     * XiangfaCalculator.Auspiciousness gets the same JI 1, XIONG 2, PING 3 numbering, but it
     * indexes a distinct enum, so it must not be used with the other Auspiciousness.
     */
    public static final int[] $EnumSwitchMapping$2;

    static {
        int[] changShengMapping = new int[ChangShengMountainCalc.Auspiciousness.values().length];
        // A NoSuchFieldError for one constant is swallowed, which leaves that slot at 0 while the
        // remaining stores still run.
        try {
            changShengMapping[ChangShengMountainCalc.Auspiciousness.JI.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            changShengMapping[ChangShengMountainCalc.Auspiciousness.XIONG.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            changShengMapping[ChangShengMountainCalc.Auspiciousness.PING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $EnumSwitchMapping$0 = changShengMapping;
        int[] elementMapping = new int[LuopanData.Element.values().length];
        try {
            elementMapping[LuopanData.Element.WATER.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            elementMapping[LuopanData.Element.WOOD.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            elementMapping[LuopanData.Element.FIRE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            elementMapping[LuopanData.Element.METAL.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            elementMapping[LuopanData.Element.EARTH.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        $EnumSwitchMapping$1 = elementMapping;
        int[] sidaXiangfaMapping = new int[XiangfaCalculator.Auspiciousness.values().length];
        try {
            sidaXiangfaMapping[XiangfaCalculator.Auspiciousness.JI.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            sidaXiangfaMapping[XiangfaCalculator.Auspiciousness.XIONG.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            sidaXiangfaMapping[XiangfaCalculator.Auspiciousness.PING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $EnumSwitchMapping$2 = sidaXiangfaMapping;
    }
}
