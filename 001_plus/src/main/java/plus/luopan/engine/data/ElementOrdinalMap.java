/*
 * Fills one array at class load, mapping each Element ordinal to a branch number from 1 to 5.
 */
package plus.luopan.engine.data;

/** 五行 Element 的 ordinal → 1-based switch 分支序号 */
public abstract class ElementOrdinalMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // The order is FIRE 1, EARTH 2, METAL 3, WOOD 4, WATER 5, which differs from the other
        // Element maps, so a number read here has no meaning in their arrays.
        int[] elementMapping = new int[LuopanData.Element.values().length];
        try {
            elementMapping[LuopanData.Element.FIRE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            elementMapping[LuopanData.Element.EARTH.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            elementMapping[LuopanData.Element.METAL.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            elementMapping[LuopanData.Element.WOOD.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            elementMapping[LuopanData.Element.WATER.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        $EnumSwitchMapping$0 = elementMapping;
    }
}
