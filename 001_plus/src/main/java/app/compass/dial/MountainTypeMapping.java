/*
 * Builds a table from each LuopanData.MountainType ordinal to a case number: SI_WEI_GUA 1,
 * TIAN_GAN 2, DI_ZHI 3, and any other constant 0. A listed constant that is absent at runtime
 * raises NoSuchFieldError, which is caught, and its slot stays 0.
 */
package app.compass.dial;

import plus.luopan.engine.data.LuopanData;

/**
 * LuopanData.MountainType 的 switch 序号映射
 */
public abstract class MountainTypeMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[LuopanData.MountainType.values().length];
        try {
            mapping[LuopanData.MountainType.SI_WEI_GUA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[LuopanData.MountainType.TIAN_GAN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[LuopanData.MountainType.DI_ZHI.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
