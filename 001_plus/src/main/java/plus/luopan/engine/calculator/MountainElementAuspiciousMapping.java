/*
 * Builds three ordinal-to-case tables in one static initialiser, for MountainType, Element and
 * ChangShengMountainCalc.Auspiciousness. Each table is sized by its enum's values().length, so any
 * constant left unlisted keeps case 0. Each assignment catches NoSuchFieldError, so a constant
 * absent at runtime also leaves 0 and the remaining entries are still filled.
 */
package plus.luopan.engine.calculator;

import plus.luopan.engine.data.LuopanData;

/**
 * LuopanData.MountainType、LuopanData.Element 与 ChangShengMountainCalc.Auspiciousness 的 switch 序号映射
 */
public abstract class MountainElementAuspiciousMapping {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        // This table numbers TIAN_GAN 1, DI_ZHI 2 and SI_WEI_GUA 3. MountainTypeMapping puts
        // SI_WEI_GUA first instead, so the two tables cannot be swapped for each other.
        int[] mountainMapping = new int[LuopanData.MountainType.values().length];
        try {
            mountainMapping[LuopanData.MountainType.TIAN_GAN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mountainMapping[LuopanData.MountainType.DI_ZHI.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mountainMapping[LuopanData.MountainType.SI_WEI_GUA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mountainMapping;
        // EARTH is not listed, so its slot stays 0 here, whereas ElementMapping gives it 5.
        int[] elementMapping = new int[LuopanData.Element.values().length];
        try {
            elementMapping[LuopanData.Element.WATER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            elementMapping[LuopanData.Element.WOOD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            elementMapping[LuopanData.Element.FIRE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            elementMapping[LuopanData.Element.METAL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$1 = elementMapping;
        int[] auspiciousMapping = new int[ChangShengMountainCalc.Auspiciousness.values().length];
        try {
            auspiciousMapping[ChangShengMountainCalc.Auspiciousness.JI.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            auspiciousMapping[ChangShengMountainCalc.Auspiciousness.XIONG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            auspiciousMapping[ChangShengMountainCalc.Auspiciousness.PING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$2 = auspiciousMapping;
    }
}
