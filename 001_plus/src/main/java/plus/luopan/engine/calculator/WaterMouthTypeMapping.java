/*
 * Builds a table from each WaterMouthTable.WaterMouthType ordinal to a case number: ZHENG_MU 1,
 * JUE 2, TAI 3, and any other constant 0. A listed constant missing at runtime raises
 * NoSuchFieldError, which is caught, and its slot stays 0.
 */
package plus.luopan.engine.calculator;

/**
 * WaterMouthTable.WaterMouthType 的 switch 序号映射
 */
public abstract class WaterMouthTypeMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[WaterMouthTable.WaterMouthType.values().length];
        try {
            mapping[WaterMouthTable.WaterMouthType.ZHENG_MU.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[WaterMouthTable.WaterMouthType.JUE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[WaterMouthTable.WaterMouthType.TAI.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
