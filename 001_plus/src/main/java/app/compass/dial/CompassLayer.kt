/*
 * Draws one ring of the dial, centred on the canvas origin. At construction it is either an
 * eight-direction ring (mode 0) or a ring of 15° wedges tinted by each mountain's type (any other
 * mode). The init block sets, for each mode, which paint plays which role and what ringShape
 * holds. draw dispatches on the same mode. The casts of ringShape in the two drawing methods hold
 * only because mode is a val fixed at init. Both paths paint a disc or wedge out to outerRadius,
 * cover it with background up to innerRadius, then add radial dividers, rotated labels and rim
 * circles.
 */
package app.compass.dial

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import androidx.lifecycle.m1
import kotlin.math.cos
import kotlin.math.sin
import plus.luopan.engine.data.LuopanData
import plus.luopan.engine.data.LuopanData as LuopanTables
import plus.luopan.renderer.PaipanTheme

/**
 * mode 0 绘制八方位环；mode 1 绘制按 24 山类型（卦/干/支）着色的外环。
 */
class CompassLayer(val mode: Int) : BaseRenderer() {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val textPaint: Paint
    private val tickPaint: Paint
    // mode 0 时为八方位标签数组，其余模式为扇区弧矩形
    private val ringShape: Any

    init {
        // Mode 0 gets the eight-direction labels; every other mode, drawn as the exterior ring,
        // gets a reusable RectF for its arcs instead.
        if (mode == 0) {
            textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL
                textAlign = Paint.Align.CENTER
            }
            tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
            // Angles are compass degrees clockwise from north; isCardinal only changes the label
            // alpha below, 240 against 210.
            ringShape = arrayOf(
                CompassMark(0.0, "北", true),
                CompassMark(45.0, "东北", false),
                CompassMark(90.0, "东", true),
                CompassMark(135.0, "东南", false),
                CompassMark(180.0, "南", true),
                CompassMark(225.0, "西南", false),
                CompassMark(270.0, "西", true),
                CompassMark(315.0, "西北", false)
            )
        } else {
            // Otherwise the paint roles swap: textPaint is a stroke paint used for the divider
            // lines, and tickPaint is the centred bold fill paint used for the labels.
            textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
            tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL
                textAlign = Paint.Align.CENTER
                typeface = Typeface.DEFAULT_BOLD
            }
            ringShape = RectF()
        }
    }

    /**
     * Every mode other than 0 takes the exterior-ring path, so mode 2 draws exactly what mode 1
     * draws.
     */
    override fun draw(
        canvas: Canvas,
        outerRadius: Float,
        innerRadius: Float,
        theme: PaipanTheme
    ) {
        if (mode == 0) {
            drawCompassRing(canvas, outerRadius, innerRadius, theme)
        } else {
            drawExteriorRing(canvas, outerRadius, innerRadius, theme)
        }
    }

    private fun drawCompassRing(
        canvas: Canvas,
        outerRadius: Float,
        innerRadius: Float,
        theme: PaipanTheme
    ) {
        val ringWidth = outerRadius - innerRadius

        fillPaint.color = theme.outerRimColor
        fillPaint.alpha = 220
        // A full disc at outerRadius, then an opaque background disc at innerRadius over its
        // middle, leaves only the annulus tinted; anything already drawn inside innerRadius on
        // this canvas is covered as well.
        canvas.drawCircle(0f, 0f, outerRadius, fillPaint)

        fillPaint.color = theme.backgroundColor
        fillPaint.alpha = 255
        canvas.drawCircle(0f, 0f, innerRadius, fillPaint)

        // The cast holds because only mode 0 reaches this method, and for that mode init stored an
        // Array<CompassMark> in ringShape.
        for (mark in ringShape as Array<CompassMark>) {
            // 分界线位于两方位之间（偏 22.5°）
            val tickAngleRad = Math.toRadians(mark.angle - 22.5 - 90.0)
            tickPaint.strokeWidth = 1f
            tickPaint.color = Color.BLACK
            tickPaint.alpha = 120
            // Each mark draws only the boundary before it, north's at -22.5°, so the eight marks
            // together close all eight boundaries.
            canvas.drawLine(
                cos(tickAngleRad).toFloat() * innerRadius, sin(tickAngleRad).toFloat() * innerRadius,
                cos(tickAngleRad).toFloat() * outerRadius, sin(tickAngleRad).toFloat() * outerRadius,
                tickPaint
            )

            // Subtracting 90 maps compass degrees onto canvas trigonometry, where 0 rad points
            // right and y grows downward: north (0) gives (0, -r), straight up, and east (90)
            // gives (r, 0).
            val angleRad = Math.toRadians(mark.angle - 90.0)
            val r = innerRadius + ringWidth * 0.5f
            val x = cos(angleRad).toFloat() * r
            val y = sin(angleRad).toFloat() * r

            // For example, outerRadius 200 and innerRadius 160 give ringWidth 40: single-character
            // labels get 32 px text and two-character labels get 23.2 px.
            textPaint.textSize = ringWidth * if (mark.label.length == 1) 0.80f else 0.58f
            textPaint.color = Color.BLACK
            textPaint.alpha = if (mark.isCardinal) 240 else 210
            textPaint.isFakeBoldText = true
            // DEFAULT_BOLD is used only when m1.h is null.
            textPaint.typeface = m1.h ?: Typeface.DEFAULT_BOLD
            // Translating to the mid-band point and then rotating by the compass angle turns each
            // label's top away from the centre, so 南 at 180° reads upside down; save/restore keeps
            // the transforms from piling up across marks.
            canvas.save()
            canvas.translate(x, y)
            canvas.rotate(mark.angle.toFloat())
            // drawText takes a baseline y, so pushing it down by 0.36 of the text size makes the
            // glyphs straddle the mid-band point rather than sit above it.
            canvas.drawText(
                mark.label, 0f, textPaint.textSize * 0.36f,
                textPaint
            )
            canvas.restore()
        }

        strokePaint.strokeWidth = 1.2f
        strokePaint.color = Color.BLACK
        strokePaint.alpha = 80
        // The rim circles are drawn last so they lie over the fills and the ticks.
        canvas.drawCircle(0f, 0f, outerRadius, strokePaint)
        canvas.drawCircle(0f, 0f, innerRadius, strokePaint)
    }

    private fun drawExteriorRing(
        canvas: Canvas,
        outerRadius: Float,
        innerRadius: Float,
        theme: PaipanTheme
    ) {
        val ringWidth = outerRadius - innerRadius

        // Each mountain gets a 15° wedge that starts 7.5° before its centerDeg and so is centred
        // on it; only the arc start goes through toCompassAngle, while the divider and label use
        // centerDeg with the -90 shift.
        for (mountain in LuopanTables.MOUNTAINS) {
            val startAngle = toCompassAngle(mountain.centerDeg - 7.5)
            val color = theme.getElementColor(mountain.element)
            val mountainType = mountain.mountainType

            // These when expressions cover MountainType with no else, so adding a type stops
            // compilation until both are extended; SI_WEI_GUA gets the strongest tint (80),
            // TIAN_GAN 50 and DI_ZHI 35.
            val bgAlpha = when (mountainType) {
                LuopanData.MountainType.SI_WEI_GUA -> 80
                LuopanData.MountainType.TIAN_GAN -> 50
                LuopanData.MountainType.DI_ZHI -> 35
            }

            // One RectF serves both pies, set first to the outer and then to the inner bounding
            // square, so each set must stay right before its own drawArc.
            val highlightBounds = ringShape as RectF
            highlightBounds.set(-outerRadius, -outerRadius, outerRadius, outerRadius)
            fillPaint.color = withAlpha(color, bgAlpha)
            canvas.drawArc(
                highlightBounds,
                startAngle, 15f, true,
                fillPaint
            )

            highlightBounds.set(-innerRadius, -innerRadius, innerRadius, innerRadius)
            // Color is assigned before alpha because setting color replaces the paint's alpha with
            // the colour's own; 255 then forces an opaque cover.
            fillPaint.color = theme.backgroundColor
            fillPaint.alpha = 255
            canvas.drawArc(
                highlightBounds,
                startAngle, 15f, true,
                fillPaint
            )

            val centerDeg = mountain.centerDeg
            // The divider marks the wedge's starting edge: a mountain centred at 0° gets its line
            // at -7.5°.
            val lineAngleRad = Math.toRadians(centerDeg - 7.5 - 90.0)
            val cosL = cos(lineAngleRad).toFloat()
            val sinL = sin(lineAngleRad).toFloat()
            // In this mode textPaint is the stroke paint, so it draws the dividers.
            textPaint.strokeWidth = 0.8f
            textPaint.color = theme.dividerColor
            textPaint.alpha = 100
            canvas.drawLine(
                cosL * innerRadius, sinL * innerRadius,
                cosL * outerRadius, sinL * outerRadius,
                textPaint
            )

            val labelAngleRad = Math.toRadians(centerDeg - 90.0)
            val r = innerRadius + ringWidth * 0.5f
            val x = (cos(labelAngleRad) * r).toFloat()
            val y = (sin(labelAngleRad) * r).toFloat()

            val labelText = when (mountainType) {
                LuopanData.MountainType.SI_WEI_GUA -> "卦"
                LuopanData.MountainType.TIAN_GAN -> "干"
                LuopanData.MountainType.DI_ZHI -> "支"
            }
            // Here tickPaint is the bold, centred fill paint; each label is a single character
            // naming the mountain's type, not the mountain itself.
            tickPaint.textSize = ringWidth * 0.75f
            tickPaint.color = color
            tickPaint.alpha = 250
            tickPaint.isFakeBoldText = true
            canvas.save()
            canvas.translate(x, y)
            canvas.rotate(centerDeg.toFloat())
            canvas.drawText(
                labelText,
                0f, tickPaint.textSize * 0.36f,
                tickPaint
            )
            canvas.restore()
        }

        // The rim circles use dividerColor in this mode, not black as in mode 0.
        strokePaint.strokeWidth = 1.0f
        strokePaint.color = theme.dividerColor
        strokePaint.alpha = 140
        canvas.drawCircle(0f, 0f, outerRadius, strokePaint)
        canvas.drawCircle(0f, 0f, innerRadius, strokePaint)
    }
}
