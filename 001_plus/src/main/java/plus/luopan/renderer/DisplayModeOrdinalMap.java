/*
 * Fills one array at class load mapping DisplayMode ordinals to branch numbers, with STATIC as 1
 * and DYNAMIC as 2. Any other constant reads 0.
 */
package plus.luopan.renderer;

/** DisplayMode 的 ordinal → 1-based switch 分支序号 */
public abstract class DisplayModeOrdinalMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] displayModeMapping = new int[LuopanView.DisplayMode.values().length];
        try {
            displayModeMapping[LuopanView.DisplayMode.STATIC.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            displayModeMapping[LuopanView.DisplayMode.DYNAMIC.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        $EnumSwitchMapping$0 = displayModeMapping;
    }
}
