package app.compass.dial;

import android.graphics.Canvas;
import android.graphics.Color;

import kotlin.ranges.RangesKt;
import plus.luopan.renderer.PaipanTheme;

/**
 * 绘制器基类 — 所有圆环绘制器的抽象父类
 */
public abstract class BaseRenderer {
    public boolean enabled = true;

    /**
     * 角度转Compass方向角。 (0°=北 → 指向上，90°=东 → 指向右)
     * 罗盘以北为0°，顺时针为正，Canvas以3点钟方向为0°。
     */
    public static float toCompassAngle(double degrees) {
        // Compass degrees run clockwise from north, Canvas angles from three o'clock. Subtracting
        // 90 aligns them: 0° (north) gives -90, straight up; 90° (east) gives 0, to the right.
        return (float) (degrees - 90.0);
    }

    /**
     * 绘制
     *
     * @param canvas     Canvas
     * @param centerX    中心X
     * @param centerY    中心Y
     * @param theme      主题配色
     */
    public abstract void draw(Canvas canvas, float centerX, float centerY,
                              PaipanTheme theme);

    /**
     * 颜色变亮
     * @param factor    负数=变暗, 正数=变亮
     */
    public static int brighten(float factor, int baseColor) {
        int r = Color.red(baseColor);
        int g = Color.green(baseColor);
        int b = Color.blue(baseColor);
        // The delta truncates toward zero. Factor 0.2 gives +51, and -0.1 gives -25, not -26.
        int delta = (int) (255 * factor);
        // Each channel is clamped to 0..255. Color.rgb makes the result opaque, so the alpha of
        // baseColor is lost.
        return Color.rgb(RangesKt.coerceIn(r + delta, 0, 255), RangesKt.coerceIn(g + delta, 0, 255),
                RangesKt.coerceIn(b + delta, 0, 255));
    }

    /**
     * 颜色加透明度
     */
    public static int withAlpha(int color, int alpha) {
        // Keeps RGB and replaces alpha, clamped first (300 becomes 255). Alpha ≥128 gives a
        // negative int, which is a normal ARGB value.
        return (color & 0x00FFFFFF) | RangesKt.coerceIn(alpha, 0, 255) << 24;
    }
}
