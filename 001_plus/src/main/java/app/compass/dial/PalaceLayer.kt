/*
 * Draws the palace ring from palaceChart and leaves the canvas untouched while it is null. Each
 * gua in BAGUA_LIST gives a 45° sector centred on its centerDeg. The star stored under that gua's
 * luoshuNumber sets the sector's colour through theme.getResultColor, the fill strength, an inner
 * accent arc when auspicious, and a rotated label built from palace number, star name and a level
 * word. Palace 5 is written separately as text, and an outer rim circle finishes the layer.
 */
package app.compass.dial

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import kotlin.math.cos
import kotlin.math.sin
import plus.luopan.engine.calculator.NineStarResult
import plus.luopan.engine.data.LuopanData as LuopanTables
import plus.luopan.renderer.PaipanTheme

class PalaceLayer : BaseRenderer() {

    var palaceChart: NineStarResult? = null

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
    }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val bounds = RectF()

    override fun draw(
        canvas: Canvas,
        outerRadius: Float,
        innerRadius: Float,
        theme: PaipanTheme
    ) {
        val chart = palaceChart ?: return
        val ringWidth = outerRadius - innerRadius
        val palaces = chart.palaceStars

        // 按八宫方位绘制扇环，以宫星颜色填充。
        for (gua in LuopanTables.BAGUA_LIST) {
            val palaceNumber = gua.luoshuNumber
            // Palaces with no entry are skipped entirely, leaving that sector blank.
            val star = palaces[palaceNumber] ?: continue
            val sectorStart = gua.centerDeg - 22.5
            val compassStart = toCompassAngle(sectorStart)
            val starColor = theme.getResultColor(star.name)

            // Auspicious stars get a stronger tint, 90 against 60.
            val fillAlpha = if (star.isAuspicious) 90 else 60
            bounds.set(-outerRadius, -outerRadius, outerRadius, outerRadius)
            fillPaint.color = withAlpha(starColor, fillAlpha)
            canvas.drawArc(bounds, compassStart, 45f, true, fillPaint)

            bounds.set(-innerRadius, -innerRadius, innerRadius, innerRadius)
            fillPaint.color = theme.backgroundColor
            // Alpha comes after color because setting color resets it; 230 leaves the inner cover
            // slightly translucent.
            fillPaint.alpha = 230
            canvas.drawArc(bounds, compassStart, 45f, true, fillPaint)

            if (star.isAuspicious) {
                // With ringWidth 50, the accent sits 4 px outside innerRadius with a 2.5 px
                // stroke. It starts 2° into the sector and sweeps 41°, leaving 2° clear at each
                // edge so neighbouring accents do not meet.
                val arcRadius = innerRadius + ringWidth * 0.08f
                bounds.set(-arcRadius, -arcRadius, arcRadius, arcRadius)
                ringPaint.strokeWidth = ringWidth * 0.05f
                ringPaint.color = withAlpha(starColor, 140)
                // useCenter false draws only the curved stroke, with no radii to the centre.
                canvas.drawArc(bounds, compassStart + 2f, 41f, false, ringPaint)
            }

            val sepAngleRad = Math.toRadians(sectorStart - 90.0)
            linePaint.strokeWidth = 1f
            // Each divider takes the colour of the sector whose starting edge it marks.
            linePaint.color = withAlpha(starColor, 130)
            canvas.drawLine(
                cos(sepAngleRad).toFloat() * innerRadius,
                sin(sepAngleRad).toFloat() * innerRadius,
                cos(sepAngleRad).toFloat() * outerRadius,
                sin(sepAngleRad).toFloat() * outerRadius,
                linePaint
            )

            val labelAngleRad = Math.toRadians(gua.centerDeg - 90.0)
            val labelR = innerRadius + ringWidth * 0.5f
            val lx = cos(labelAngleRad).toFloat() * labelR
            val ly = sin(labelAngleRad).toFloat() * labelR
            canvas.save()
            canvas.translate(lx, ly)
            canvas.rotate(gua.centerDeg.toFloat())
            // Level 0 matches no branch and gives an empty tag, so the label ends in a bare ·;
            // levels above 3 or below -3 fold into 大吉 and 大凶.
            val levelTag = when {
                star.auspiciousLevel >= 3 -> "大吉"
                star.auspiciousLevel == 2 -> "吉"
                star.auspiciousLevel == 1 -> "小吉"
                star.auspiciousLevel == -1 -> "小凶"
                star.auspiciousLevel == -2 -> "凶"
                star.auspiciousLevel <= -3 -> "大凶"
                else -> ""
            }
            // The label is white and bold at 0.32 of the ring width and does not use the star
            // colour; the 0.36 baseline offset centres it on the mid-band point.
            textPaint.textSize = ringWidth * 0.32f
            textPaint.color = Color.WHITE
            textPaint.alpha = 250
            textPaint.isFakeBoldText = true
            textPaint.typeface = Typeface.DEFAULT_BOLD
            canvas.drawText(
                "${palaceNumber}宫·${star.name}·$levelTag",
                0f, textPaint.textSize * 0.36f,
                textPaint
            )
            canvas.restore()
        }

        // 中宫星名
        palaces[5]?.let { center ->
            textPaint.textSize = ringWidth * 0.28f
            textPaint.color = Color.WHITE
            textPaint.alpha = 220
            textPaint.isFakeBoldText = true
            // y is positive and canvas y grows downward, so this unrotated text lands in the band
            // below the centre, 20% of the ring width past innerRadius, not at the origin.
            canvas.drawText(
                "中宫·${center.name}",
                0f, innerRadius + ringWidth * 0.2f,
                textPaint
            )
        }

        // 外圈描边
        outlinePaint.strokeWidth = 1.2f
        outlinePaint.color = theme.outerRimColor
        outlinePaint.alpha = 120
        canvas.drawCircle(0f, 0f, outerRadius, outlinePaint)
    }
}
