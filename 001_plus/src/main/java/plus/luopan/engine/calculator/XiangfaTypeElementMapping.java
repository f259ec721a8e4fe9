/*
 * Builds two ordinal-to-case tables, one for DirectionCalc.XiangfaType and one for
 * LuopanData.Element. The XiangfaType table numbers only ZHENG_WANG 1 and ZHENG_SHENG 2. In both
 * tables, unlisted constants keep 0, and so do listed ones that are absent at runtime, because
 * NoSuchFieldError is caught.
 */
package plus.luopan.engine.calculator;

import plus.luopan.engine.data.LuopanData;

/**
 * DirectionCalc.XiangfaType 与 LuopanData.Element 的 switch 序号映射
 */
public abstract class XiangfaTypeElementMapping {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;

    static {
        int[] typeMapping = new int[DirectionCalc.XiangfaType.values().length];
        try {
            typeMapping[DirectionCalc.XiangfaType.ZHENG_WANG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            typeMapping[DirectionCalc.XiangfaType.ZHENG_SHENG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = typeMapping;
        // This numbering differs from ElementMapping: FIRE is 2 and WOOD is 3 here. EARTH is not
        // listed, so it stays 0.
        int[] elementMapping = new int[LuopanData.Element.values().length];
        try {
            elementMapping[LuopanData.Element.WATER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            elementMapping[LuopanData.Element.FIRE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            elementMapping[LuopanData.Element.WOOD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            elementMapping[LuopanData.Element.METAL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$1 = elementMapping;
    }
}
