/*
 * Draws a compass dial where the tick marks, degree labels and cardinal characters rotate against
 * the heading, while a blue triangle stays fixed at the top, so the mark under the triangle is the
 * current heading. Every setter ignores NaN and infinite input, normalizes or clamps the rest, and
 * calls invalidate; onDraw then repaints everything from the stored fields. When tracking is on
 * and the sweep is large enough, onDraw also draws a red arc that starts at the start heading's
 * place on the dial, with a marker line and a degree label. A filled disc with a cross sits at the
 * centre and is shifted by the clamped tilt values.
 */
package com.zenrera.hdearth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 自定义指南针表盘：
 * - 指针固定朝上；表盘根据 heading 旋转刻度与方位文字。
 * - 可选的圆弧轨迹（红色实线），起点位于起始航向对应的刻度位置。
 * - 中心区域的准星根据倾斜值偏移。
 */
public class CompassDialView extends View {
    /**
     * Kept in [0, 360) by setHeadingDegrees. Each rotating element is drawn at (its own degree
     * minus this value), so changing it turns the whole dial.
     */
    private float headingDegrees = 0f; // 当前航向（度）

    // 可选：传入倾斜归一化（-1..1），用于绘制准星偏移
    private float tiltX = 0f;
    /**
     * Both tilt values are clamped to [-1, 1] and scaled in drawCenterDecor. Positive tiltX moves
     * the centre disc right and positive tiltY moves it down, because screen y grows downward.
     */
    private float tiltY = 0f;

    // 轨迹显示相关
    private boolean trackEnabled = false;
    /**
     * Clamped to [-360, 360] and reset to 0 when tracking is turned off. The arc is skipped while
     * its magnitude is 0.5 degrees or less.
     */
    private float trackSweepDegrees = 0f; // 圆弧扫过的角度（带正负）
    private float trackStartHeadingDegrees = 0f; // 起点对应的航向（0-360）

    /**
     * Shared by both background rings, which set its colour and width right before they draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by the ticks and the centre decor. Each of them sets colour and width before drawing,
     * so nothing carries over between them.
     */
    private final Paint thinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by drawTrackStartMarker to measure the label height on each draw.
     */
    private final Rect textBounds = new Rect();

    public CompassDialView(Context context) {
        super(context);
        init();
    }

    public CompassDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompassDialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLayerType(LAYER_TYPE_HARDWARE, null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        thinPaint.setStyle(Paint.Style.STROKE);
        thinPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(Color.parseColor("#2D7CFF"));
        // 红色实线弧
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);
        arcPaint.setColor(Color.parseColor("#FF5B6B")); // 浅玫瑰红色
        trackMarkPaint.setStyle(Paint.Style.STROKE);
        trackMarkPaint.setStrokeCap(Paint.Cap.ROUND);
        trackMarkPaint.setColor(Color.parseColor("#FF3B30"));
        // 细线
        trackMarkPaint.setStrokeWidth(dp(1.1f));
        trackTextPaint.setStyle(Paint.Style.FILL);
        trackTextPaint.setTextAlign(Paint.Align.CENTER);
        trackTextPaint.setColor(Color.parseColor("#FF3B30"));
        trackTextPaint.setTextSize(sp(10));
    }

    public void setHeadingDegrees(float headingDegrees) {
        if (Float.isNaN(headingDegrees) || Float.isInfinite(headingDegrees)) return;
        // 归一化 0..360
        float norm = headingDegrees % 360f;
        if (norm < 0) norm += 360f;
        this.headingDegrees = norm;
        invalidate();
    }

    public float getHeadingDegrees() {
        return headingDegrees;
    }

    public void setTiltNormalized(float tiltXNorm, float tiltYNorm) {
        // 输入范围建议 [-1, 1]
        if (Float.isNaN(tiltXNorm) || Float.isInfinite(tiltXNorm)) return;
        if (Float.isNaN(tiltYNorm) || Float.isInfinite(tiltYNorm)) return;
        // Out-of-range input is clamped rather than rejected; 1.5 becomes 1 and -3 becomes -1.
        this.tiltX = clamp(tiltXNorm, -1f, 1f);
        this.tiltY = clamp(tiltYNorm, -1f, 1f);
        invalidate();
    }

    public void setTracking(boolean enabled) {
        // Returns before invalidating when nothing changes. Disabling zeroes the sweep, so
        // re-enabling shows no arc until a new sweep is set.
        if (this.trackEnabled == enabled) return;
        this.trackEnabled = enabled;
        if (!enabled) trackSweepDegrees = 0f;
        invalidate();
    }

    public void setTrackStartHeadingDegrees(float startHeadingDegrees) {
        if (Float.isNaN(startHeadingDegrees) || Float.isInfinite(startHeadingDegrees)) return;
        float norm = startHeadingDegrees % 360f;
        if (norm < 0) norm += 360f;
        this.trackStartHeadingDegrees = norm;
        invalidate();
    }

    /**
     * 设置圆弧扫过的角度。正值表示顺时针，负值表示逆时针。
     */
    public void setTrackSweepDegrees(float sweepDegrees) {
        // A sweep of ±360 draws a full circle; larger values are clamped to it.
        if (Float.isNaN(sweepDegrees) || Float.isInfinite(sweepDegrees)) return;
        this.trackSweepDegrees = clamp(sweepDegrees, -360f, 360f);
        invalidate();
    }

    /**
     * Uses the smaller side for sizing and the view centre as the origin. The outer ring is at
     * 0.46 and the inner ring at 0.36 of that side.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        int size = Math.min(w, h);
        float cx = w / 2f;
        float cy = h / 2f;
        float radius = size * 0.46f; // 表盘半径（留出边距）
        float innerRadius = size * 0.36f; // 刻度内圈

        canvas.save();
        // 背景外环
        paint.setColor(Color.parseColor("#2A2A2A"));
        paint.setStrokeWidth(dp(10));
        canvas.drawCircle(cx, cy, radius, paint);
        // 背景内环
        paint.setColor(Color.parseColor("#141414"));
        paint.setStrokeWidth(dp(18));
        canvas.drawCircle(cx, cy, innerRadius, paint);

        // 绘制轨迹圆弧：起点在刻度上，纯红色
        if (trackEnabled && Math.abs(trackSweepDegrees) > 0.5f) {
            // The arc runs midway between the two rings, at 0.41 of the size, with an 18dp stroke.
            float arcRadius = (innerRadius + radius) * 0.5f;
            float arcStrokeWidth = dp(18);
            arcPaint.setStrokeWidth(arcStrokeWidth);
            // 将圆弧的起点角度置于相对屏幕北：(startHeading - currentHeading) + (-90°)
            float startAngle = (trackStartHeadingDegrees - headingDegrees) + (-90f);
            float startAngleFinal = startAngle;

            canvas.drawArc(cx - arcRadius,
                            cy - arcRadius,
                            cx + arcRadius,
                            cy + arcRadius,
                            startAngleFinal,
                            trackSweepDegrees,
                            false,
                            arcPaint);

            // Rounding happens before % 360, so a start of 359.6 rounds to 360 and shows as 0.
            drawTrackStartMarker(canvas, cx, cy, radius, arcRadius, arcStrokeWidth,
                    startAngleFinal,
                    (int) Math.round(trackStartHeadingDegrees) % 360);
        }

        // 绘制刻度（随表盘旋转）
        canvas.save();
        // Moves the origin to the centre so that the rotations in drawTicks and the sin/cos
        // placement of labels turn about it. The restore below undoes this, so the pointer and
        // decor use view coordinates again.
        canvas.translate(cx, cy);
        // 每个刻度围绕中心点按需旋转并回位
        drawTicks(canvas, radius);
        // Labels are placed by trigonometry, not by rotating the canvas, so the text stays
        // upright.
        drawCardinalAndDegrees(canvas, radius);
        canvas.restore();

        // 绘制指针（固定朝上）
        drawPointer(canvas, cx, cy, radius);

        // 绘制中心准星（深灰十字 + 随倾斜偏移的圆点与浅灰十字）
        drawCenterDecor(canvas, cx, cy, innerRadius);

        // Matches the first save at the top of onDraw.
        canvas.restore();
    }

    private void drawTicks(Canvas canvas, float radius) {
        // 分刻度：每 30° 更长，每 10° 中等，其余更短
        float tickMajor = dp(14);
        float tickMid = dp(10);
        float tickMinor = dp(7);
        for (int deg = 0; deg < 360; deg++) {
            boolean major = (deg % 30 == 0);
            boolean mid = (deg % 10 == 0);
            float len = major ? tickMajor : (mid ? tickMid : tickMinor);
            thinPaint.setColor(major ? Color.WHITE : Color.parseColor("#BDBDBD"));
            thinPaint.setStrokeWidth(major ? dp(2.2f) : dp(1.2f));
            canvas.save();
            // 以正北为0度参考，顺时针，这里直接按刻度角-航向旋转
            canvas.rotate(deg - headingDegrees);
            float start = -radius + dp(6);
            float end = start + len;
            canvas.drawLine(0, start, 0, end, thinPaint);
            canvas.restore();
        }
    }

    private void drawCardinalAndDegrees(Canvas canvas, float radius) {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(sp(11));
        float textRadius = radius - dp(34);
        for (int deg = 0; deg < 360; deg += 30) {
            String label = String.valueOf(deg == 0 ? 0 : deg);
            // 以当前航向为基准，以屏幕北为0参考
            double relativeRad = (float) Math.toRadians(deg - headingDegrees);
            float x = (float) (Math.sin(relativeRad) * textRadius);
            float y = (float) (-Math.cos(relativeRad) * textRadius);
            // 简单避让中心
            if (deg == 0) y -= dp(2);
            canvas.drawText(label, x, y + dp(4), textPaint);
        }
        // 更大号的方向字
        textPaint.setTextSize(sp(20));
        // The cardinal characters sit on a smaller circle, 78dp inside the outer radius, inside
        // the degree numbers.
        float cardinalRadius = radius - dp(78);
        drawCardinal(canvas, "北", 0, cardinalRadius);
        drawCardinal(canvas, "东", 90, cardinalRadius);
        drawCardinal(canvas, "南", 180, cardinalRadius);
        drawCardinal(canvas, "西", 270, cardinalRadius);
    }

    private void drawCardinal(Canvas canvas, String text, int headingDeg, float radius) {
        double relRad = (float) Math.toRadians(headingDeg - headingDegrees);
        float x = (float) (Math.sin(relRad) * radius);
        float y = (float) (-Math.cos(relRad) * radius) + dp(8);
        canvas.drawText(text, x, y, textPaint);
    }

    private void drawPointer(Canvas canvas, float cx, float cy, float radius) {
        // 蓝色三角（指向上）
        float apexY = cy - radius + dp(2);
        float baseY = apexY + dp(12);
        float half = dp(7);
        Path p = new Path();
        p.moveTo(cx, apexY);
        p.lineTo(cx - half, baseY);
        p.lineTo(cx + half, baseY);
        p.close();
        canvas.drawPath(p, pointerPaint);
    }

    private void drawCenterDecor(Canvas canvas, float cx, float cy, float inner) {
        // 深灰细十字
        thinPaint.setColor(Color.parseColor("#3A3A3A"));
        thinPaint.setStrokeWidth(dp(2));
        float gap = inner * 0.72f;
        canvas.drawLine(cx - gap, cy, cx + gap, cy, thinPaint);
        canvas.drawLine(cx, cy - gap, cx, cy + gap, thinPaint);

        // 灰色圆形准星（含简单内十字）
        float dx = inner * 0.22f * tiltX;
        float dy = inner * 0.22f * tiltY;
        float centerX = cx + dx;
        float centerY = cy + dy;
        Paint squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        squarePaint.setStyle(Paint.Style.FILL);
        squarePaint.setColor(Color.parseColor("#2A2A2A"));
        canvas.drawCircle(centerX, centerY, dp(26), squarePaint);

        thinPaint.setColor(Color.parseColor("#BDBDBD"));
        thinPaint.setStrokeWidth(dp(2.4f));
        float cross = dp(10);
        canvas.drawLine(centerX - cross, centerY, centerX + cross, centerY, thinPaint);
        canvas.drawLine(centerX, centerY - cross, centerX, centerY + cross, thinPaint);
    }

    /**
     * Uses the same angle as drawArc, so the line starts at the outer edge of the arc's first end.
     * At density 1 with size 400, the dial radius is 184 and arcRadius is 164, so arcOuter is 173
     * and arcInner is 172.5. lineOuter is then min(189, 178) = 178, and the label radius is
     * min(194, 184) = 184.
     */
    private void drawTrackStartMarker(Canvas canvas,
                                      float cx,
                                      float cy,
                                      float dialRadius,
                                      float arcRadius,
                                      float arcStrokeWidth,
                                      float startAngleDegrees,
                                      int startHeadingDegrees) {
        double startAngleRad = Math.toRadians(startAngleDegrees);
        float dirX = (float) Math.cos(startAngleRad);
        float dirY = (float) Math.sin(startAngleRad);

        // The line is capped at 6dp inside the dial radius, where the ticks begin, and the label
        // is capped at the dial radius.
        float arcOuter = arcRadius + arcStrokeWidth * 0.5f;
        float arcInner = arcOuter - dp(0.5f);
        float lineOuter = Math.min(arcOuter + dp(16), dialRadius - dp(6));

        float arcStartX = cx + dirX * arcInner;
        float arcStartY = cy + dirY * arcInner;
        float lineEndX = cx + dirX * lineOuter;
        float lineEndY = cy + dirY * lineOuter;

        canvas.drawLine(arcStartX, arcStartY, lineEndX, lineEndY, trackMarkPaint);

        String label = startHeadingDegrees + "°";
        float labelRadius = Math.min(lineOuter + dp(16), dialRadius - dp(0));
        float labelX = cx + dirX * labelRadius;
        float labelY = cy + dirY * labelRadius;
        trackTextPaint.getTextBounds(label, 0, label.length(), textBounds);
        // Lowers the baseline by half the measured text height so the label sits about centred on
        // its point.
        canvas.drawText(label, labelX, labelY + textBounds.height() * 0.5f, trackTextPaint);
    }

    /**
     * dp and sp convert through the current display metrics into pixels.
     */
    private float dp(float value) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                getResources().getDisplayMetrics()
        );
    }

    private float sp(float value) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                value,
                getResources().getDisplayMetrics()
        );
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}
