/*
 * Draws a ring of direction labels from CompassLogicUtility that turns against the heading, so the
 * direction being faced stays under a fixed pointer at the top. The segment picked by
 * get24MountainInfo is highlighted and its name is shown in the centre. Heading and plate type are
 * set from outside and each setter invalidates. onDraw recomputes all geometry from the view size
 * on every pass, and the plate offset rotates every segment's design angle.
 */
package com.zenrera.hdearth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zenrera.hdearth.utils.CompassLogicUtility;

public class Compass24MountainView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    /**
     * The setter keeps this in the range [0, 360).
     */
    private float headingDegrees = 0f;
    private CompassLogicUtility.MountainPlateType plateType = CompassLogicUtility.MountainPlateType.EARTH;

    public Compass24MountainView(Context context) {
        super(context);
        init();
    }

    public Compass24MountainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Compass24MountainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only fixed attributes are set here. Stroke widths and text sizes depend on size and density,
     * so onDraw sets them.
     */
    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#22252B"));

        sectorPaint.setStyle(Paint.Style.STROKE);
        // Butt caps let neighbouring 15-degree arcs meet without overlapping.
        sectorPaint.setStrokeCap(Paint.Cap.BUTT);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#5B6270"));

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(Color.parseColor("#12151B"));

        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(Color.parseColor("#FF5B4D"));
    }

    public void setHeadingDegrees(float headingDegrees) {
        this.headingDegrees = normalize360(headingDegrees);
        invalidate();
    }

    public void setPlateType(CompassLogicUtility.MountainPlateType plateType) {
        this.plateType = plateType == null ? CompassLogicUtility.MountainPlateType.EARTH : plateType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        float size = Math.min(width, height);
        float centerX = width / 2f;
        float centerY = height / 2f;
        // The 22 dp margin leaves room for the pointer, whose tip sits 12 dp beyond the outer
        // radius.
        float radius = size * 0.5f - dp(22f);
        // Example: size 1000 px at density 3 gives dp(22) = 66 and radius 434. ringWidth =
        // min(140, 147.6) = 140, so mid is 364, outer 434 and inner 294.
        float ringWidth = Math.min(size * 0.14f, radius * 0.34f);
        // Arcs are stroked along mid at ringWidth thickness, filling exactly between the inner and
        // outer circles.
        float mid = radius - ringWidth * 0.5f;
        float outerRadius = mid + ringWidth * 0.5f;
        float innerRadius = mid - ringWidth * 0.5f;

        // 环形边界线：两条细线
        ringPaint.setStrokeWidth(dp(2f));
        canvas.drawCircle(centerX, centerY, outerRadius, ringPaint);
        canvas.drawCircle(centerX, centerY, innerRadius, ringPaint);

        ringRect.set(
                centerX - mid,
                centerY - mid,
                centerX + mid,
                centerY + mid
        );
        sectorPaint.setStrokeWidth(ringWidth);

        // currentMountain.index is compared with each loop index to pick the highlight.
        CompassLogicUtility.MountainInfo currentMountain = CompassLogicUtility.get24MountainInfo(headingDegrees, plateType);
        float plateOffset = CompassLogicUtility.get24MountainPlateOffset(plateType);
        String[] mountains = CompassLogicUtility.get24Mountains();

        // 扇形色块
        for (int i = 0; i < mountains.length; i++) {
            // Each entry gets 15 degrees, clockwise from north, shifted back by the plate offset.
            float designDegrees = normalize360(i * 15f - plateOffset);
            // Subtracting the heading turns the ring opposite to the device. The -90 converts
            // north-up angles to Canvas angles, which start at 3 o'clock. The -7.5 starts half a
            // segment early so the arc centres on its design angle. Example: index 0 with offset 0
            // and heading 0 spans -97.5 to -82.5, centred straight up.
            float startDegrees = designDegrees - headingDegrees - 90f - 7.5f;

            sectorPaint.setColor(Color.parseColor(
                    i == currentMountain.index ? "#2487FF" : (i % 2 == 0 ? "#2E3440" : "#3A4251")
            ));
            canvas.drawArc(ringRect, startDegrees, 15f, false, sectorPaint);

            // A divider is drawn at each segment's starting edge, from the inner to the outer
            // radius.
            float rad = (float) Math.toRadians(startDegrees);
            float sx = centerX + (float) Math.cos(rad) * innerRadius;
            float sy = centerY + (float) Math.sin(rad) * innerRadius;
            float ex = centerX + (float) Math.cos(rad) * outerRadius;
            float ey = centerY + (float) Math.sin(rad) * outerRadius;
            linePaint.setStrokeWidth(dp(1f));
            canvas.drawLine(sx, sy, ex, ey, linePaint);
        }

        // 文字
        float textRadius = (innerRadius + outerRadius) * 0.5f;
        // Labels sit on the ring's middle radius at each segment's centre angle, without the
        // 7.5-degree shift.
        textPaint.setTextSize(sp(13f));
        for (int i = 0; i < mountains.length; i++) {
            float designDegrees = normalize360(i * 15f - plateOffset);
            float angle = designDegrees - headingDegrees - 90f;
            float rad = (float) Math.toRadians(angle);
            float tx = centerX + (float) Math.cos(rad) * textRadius;
            float ty = centerY + (float) Math.sin(rad) * textRadius;

            textPaint.setColor(i == currentMountain.index ? Color.WHITE : Color.parseColor("#D6DBE4"));
            textPaint.setFakeBoldText(i == currentMountain.index);
            // drawText takes a baseline, so dropping it 4 dp roughly centres the glyphs on the
            // point.
            canvas.drawText(mountains[i], tx, ty + dp(4f), textPaint);
        }
        textPaint.setFakeBoldText(false);

        // 中心
        canvas.drawCircle(centerX, centerY, innerRadius - dp(12f), centerPaint);
        // The caption and current name are drawn over a dark disc that ends 12 dp inside the ring.
        textPaint.setColor(Color.parseColor("#8C93A1"));
        textPaint.setTextSize(sp(12f));
        canvas.drawText("当前向山", centerX, centerY - dp(10f), textPaint);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(sp(32f));
        textPaint.setFakeBoldText(true);
        canvas.drawText(currentMountain.mountain, centerX, centerY + dp(22f), textPaint);
        textPaint.setFakeBoldText(false);

        // 顶部指针
        drawPointer(canvas, centerX, centerY, outerRadius);
    }

    private void drawPointer(Canvas canvas, float centerX, float centerY, float outerRadius) {
        // The triangle's tip is 12 dp outside the ring. Its 16 dp wide base sits 16 dp lower,
        // overlapping the ring by 4 dp.
        float tipY = centerY - outerRadius - dp(12f);
        float baseY = tipY + dp(16f);
        float half = dp(8f);
        Path pointer = new Path();
        pointer.moveTo(centerX, tipY);
        pointer.lineTo(centerX - half, baseY);
        pointer.lineTo(centerX + half, baseY);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);
    }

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

    private float normalize360(float degrees) {
        // Java's % keeps the dividend's sign, so -30 gives -30 and is lifted to 330. 725 gives 5.
        float value = degrees % 360f;
        if (value < 0f) {
            value += 360f;
        }
        return value;
    }
}
