/*
 * Draws the ring for a XuanKongResult. Each sector from BAGUA_LIST is tinted, divided and labelled
 * with its palace's mountain, facing and period stars. The centre gets palace 5's stars and the
 * pattern label. grid must be set before draw; while it is null nothing is drawn. Palaces are
 * looked up by each gua's luoshuNumber, and getStarColor sets each star's colour relative to the
 * result's period.
 */
package app.compass.dial

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.cos
import kotlin.math.sin
import plus.luopan.engine.calculator.XuanKongResult
import plus.luopan.engine.data.LuopanData as LuopanTables
import plus.luopan.renderer.PaipanTheme

/**
 * 玄空飞星层：各宫绘制山星、向星与运星，并在中心绘制中宫星与格局标签。
 */
class NineGridLayer : BaseRenderer() {

    /** 玄空飞星结果，为空时不绘制 */
    var grid: XuanKongResult? = null

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    /**
     * Each star role has its own paint so size, colour and bold can differ per role; centre
     * alignment makes the x passed to drawText the middle of the string.
     */
    private val subTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
    }
    private val mountainTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
    }
    private val facingTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
    }
    private val centerTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
    }
    private val radialLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    /**
     * One bounding square is reused for the outer and inner pies of every sector.
     */
    private val bounds = RectF()

    override fun draw(
        canvas: Canvas,
        outerRadius: Float,
        innerRadius: Float,
        theme: PaipanTheme
    ) {
        val g = grid ?: return
        val ringWidth = outerRadius - innerRadius
        val period = g.period
        val palaces = g.palaces

        for (gua in LuopanTables.BAGUA_LIST) {
            val palaceNumber = gua.luoshuNumber
            // A missing palace skips the whole sector: no tint, divider or label is drawn there.
            val star = palaces[palaceNumber] ?: continue
            // Sectors are 45° wide and start 22.5° before the gua's centre; centerDeg 90 spans
            // 67.5° to 112.5°.
            val sectorStart = gua.centerDeg - 22.5
            val compassStart = toCompassAngle(sectorStart)

            // A sector is highlighted when either its mountain or its facing star equals the
            // period: fill alpha 70 in outerRimColor instead of 30 in dividerColor.
            val hasStar = star.mountainStar == period || star.facingStar == period
            val bgAlpha = if (hasStar) 70 else 30
            val bgColor = if (hasStar) theme.outerRimColor else theme.dividerColor

            bounds.set(-outerRadius, -outerRadius, outerRadius, outerRadius)
            fillPaint.color = withAlpha(bgColor, bgAlpha)
            canvas.drawArc(bounds, compassStart, 45f, true, fillPaint)

            bounds.set(-innerRadius, -innerRadius, innerRadius, innerRadius)
            fillPaint.color = theme.backgroundColor
            // Alpha is set after color because color resets it; 230 leaves the inner cover
            // slightly translucent.
            fillPaint.alpha = 230
            canvas.drawArc(bounds, compassStart, 45f, true, fillPaint)

            val sepAngleRad = Math.toRadians(sectorStart - 90.0)
            radialLinePaint.strokeWidth = 1f
            radialLinePaint.color = theme.dividerColor
            radialLinePaint.alpha = 100
            canvas.drawLine(
                cos(sepAngleRad).toFloat() * innerRadius,
                sin(sepAngleRad).toFloat() * innerRadius,
                cos(sepAngleRad).toFloat() * outerRadius,
                sin(sepAngleRad).toFloat() * outerRadius,
                radialLinePaint
            )

            val labelAngleRad = Math.toRadians(gua.centerDeg - 90.0)
            val labelR = innerRadius + ringWidth * 0.5f
            val lx = cos(labelAngleRad).toFloat() * labelR
            val ly = sin(labelAngleRad).toFloat() * labelR
            canvas.save()
            canvas.translate(lx, ly)
            // After the translate and rotate, the local y axis points toward the centre and x runs
            // along the ring, so the offsets below place stars within the band.
            canvas.rotate(gua.centerDeg.toFloat())

            val mountainText = star.mountainStar.toString()
            val facingText = star.facingStar.toString()

            // With ringWidth 50, the mountain star sits 7.5 px left and the facing star 7.5 px
            // right, both 3 px above the anchor, at 11 px text size.
            val mountainX = -ringWidth * 0.15f
            val facingX = ringWidth * 0.15f
            val topY = -ringWidth * 0.06f

            mountainTextPaint.textSize = ringWidth * 0.22f
            mountainTextPaint.color = getStarColor(star.mountainStar, period, theme)
            // Only the star that equals the period is drawn bold.
            mountainTextPaint.isFakeBoldText = star.mountainStar == period
            canvas.drawText(mountainText, mountainX, topY, mountainTextPaint)

            facingTextPaint.textSize = ringWidth * 0.22f
            facingTextPaint.color = getStarColor(star.facingStar, period, theme)
            facingTextPaint.isFakeBoldText = star.facingStar == period
            canvas.drawText(facingText, facingX, topY, facingTextPaint)

            subTextPaint.textSize = ringWidth * 0.28f
            subTextPaint.color = theme.primaryTextColor
            subTextPaint.alpha = 180
            subTextPaint.isFakeBoldText = false
            // The period star goes centred below the pair and larger (0.28 against 0.22); with
            // ringWidth 50 that is 14 px text at y 11.
            canvas.drawText(star.periodStar.toString(), 0f, ringWidth * 0.22f, subTextPaint)

            canvas.restore()
        }

        // The centre text is drawn at the unrotated origin; without a palace 5 entry no centre
        // text or pattern label appears.
        palaces[5]?.let { center ->
            centerTextPaint.textSize = ringWidth * 0.22f
            centerTextPaint.color = theme.outerRimColor
            centerTextPaint.alpha = 200
            centerTextPaint.isFakeBoldText = true
            canvas.drawText(
                "${center.mountainStar} ${center.periodStar} ${center.facingStar}",
                0f, ringWidth * 0.18f,
                centerTextPaint
            )
            centerTextPaint.textSize = ringWidth * 0.16f
            centerTextPaint.alpha = 160
            // The pattern label uses the same paint, smaller and fainter, one line further down.
            canvas.drawText(g.pattern.label, 0f, ringWidth * 0.38f, centerTextPaint)
        }

        strokePaint.strokeWidth = 1.2f
        strokePaint.color = theme.outerRimColor
        strokePaint.alpha = 100
        canvas.drawCircle(0f, 0f, outerRadius, strokePaint)
    }

    companion object {
        /** 当运星金色，下一运绿色，上一运浅蓝，2/3/5/7 红色，其余用主题次要文字色。 */
        @JvmStatic
        fun getStarColor(star: Int, period: Int, theme: PaipanTheme): Int {
            // Branches are tried in order, so a star that is both the previous period and one of
            // 2/3/5/7 comes out light blue, not red: 7 in period 8, for example. Period 9 counts 1
            // as next, and period 1 counts 9 as previous.
            return when {
                // These hex literals exceed the Int range and so are Long; toInt keeps the same
                // ARGB bits as the negative Int that Paint colours use.
                star == period -> 0xFFFFD700.toInt()
                star == (if (period == 9) 1 else period + 1) -> 0xFF66BB6A.toInt()
                star == (if (period != 1) period - 1 else 9) -> 0xFF90CAF9.toInt()
                star in listOf(2, 3, 5, 7) -> 0xFFEF5350.toInt()
                else -> theme.secondaryTextColor
            }
        }
    }
}
