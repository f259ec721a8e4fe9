/*
 * Builds two int arrays, once when the class loads, that turn an enum constant's ordinal into a
 * fixed branch number: one array for Element and one for MountainType. A slot that no constant
 * claims stays 0.
 */
package plus.luopan.engine.data;

// 五行 Element 与山类型 MountainType 的 ordinal → switch 分支序号映射
public abstract class ElementMountainOrdinalMaps {
    /**
     * Element ordinal to branch number: WATER 1, WOOD 2, FIRE 3, EARTH 4, METAL 5.
     */
    public static final int[] $EnumSwitchMapping$0;
    /**
     * MountainType ordinal to branch number: SI_WEI_GUA 1, TIAN_GAN 2, DI_ZHI 3.
     */
    public static final int[] $EnumSwitchMapping$1;

    static {
        int[] elementMapping = new int[LuopanData.Element.values().length];
        // Each store has its own try, so a constant missing from the loaded enum only leaves its
        // slot at 0 and does not fail class initialisation.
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
            elementMapping[LuopanData.Element.EARTH.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            elementMapping[LuopanData.Element.METAL.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        $EnumSwitchMapping$0 = elementMapping;
        int[] mountainTypeMapping = new int[LuopanData.MountainType.values().length];
        try {
            mountainTypeMapping[LuopanData.MountainType.SI_WEI_GUA.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            mountainTypeMapping[LuopanData.MountainType.TIAN_GAN.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            mountainTypeMapping[LuopanData.MountainType.DI_ZHI.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $EnumSwitchMapping$1 = mountainTypeMapping;
    }
}
