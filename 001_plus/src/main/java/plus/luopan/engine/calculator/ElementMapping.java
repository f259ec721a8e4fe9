/*
 * Builds a table from each LuopanData.Element ordinal to a case number: WATER 1, WOOD 2, FIRE 3,
 * METAL 4, EARTH 5. The array is sized by values().length, so any unlisted constant keeps 0. Each
 * assignment catches NoSuchFieldError, so a missing constant leaves its slot 0 without stopping
 * the rest.
 */
package plus.luopan.engine.calculator;

import plus.luopan.engine.data.LuopanData;

/**
 * LuopanData.Element 的 switch 序号映射
 */
public abstract class ElementMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[LuopanData.Element.values().length];
        try {
            mapping[LuopanData.Element.WATER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[LuopanData.Element.WOOD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[LuopanData.Element.FIRE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[LuopanData.Element.METAL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[LuopanData.Element.EARTH.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
