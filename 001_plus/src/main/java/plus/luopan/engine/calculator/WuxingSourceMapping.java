/*
 * Builds a table from each ChangShengMountainCalc.WuxingSource ordinal to a case number: SIDA_JU
 * 1, NAYIN 2, ZHENG 3, and any other constant 0. If a listed constant is missing at runtime, the
 * NoSuchFieldError is caught and its slot stays 0.
 */
package plus.luopan.engine.calculator;

/**
 * ChangShengMountainCalc.WuxingSource 的 switch 序号映射
 */
public abstract class WuxingSourceMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[ChangShengMountainCalc.WuxingSource.values().length];
        try {
            mapping[ChangShengMountainCalc.WuxingSource.SIDA_JU.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ChangShengMountainCalc.WuxingSource.NAYIN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ChangShengMountainCalc.WuxingSource.ZHENG.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
