package app.compass.dial

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import androidx.lifecycle.m1
import plus.luopan.engine.data.LuopanData
import plus.luopan.renderer.PaipanTheme
import kotlin.math.cos
import kotlin.math.sin

/**
 * 八卦环：8 个扇区，按五行色着底，每区绘卦名与三爻；最后补画内外两圈描边。
 */
internal class TrigramRingLayer : BaseRenderer() {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    /**
     * BUTT caps make the separator end exactly at the two radii.
     */
    private val capPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.BUTT }
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; textAlign = Paint.Align.CENTER }
    /**
     * BUTT caps end each line exactly at its endpoints, so the yin break keeps its full width.
     */
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.BUTT }
    private val arcRect = RectF()

    override fun draw(canvas: Canvas, outerRadius: Float, innerRadius: Float, theme: PaipanTheme) {
        val ringWidth = outerRadius - innerRadius

        for (trigram in LuopanData.BAGUA_LIST) {
            val startAngle = toCompassAngle(trigram.centerDeg - 22.5)
            val elementColor = theme.getElementColor(trigram.element)

            // Background sector fill (very light element colour)
            arcRect.set(-outerRadius, -outerRadius, outerRadius, outerRadius)
            fillPaint.color = elementColor.withAlpha(35)
            canvas.drawArc(arcRect, startAngle, 45f, true, fillPaint)

            // Erase inner-ring interior (cleared backdrop)
            arcRect.set(-innerRadius, -innerRadius, innerRadius, innerRadius)
            fillPaint.color = theme.backgroundColor
            // Forcing 255 after the colour makes the wedge fully hide the element tint inside
            // innerRadius, whatever alpha backgroundColor carries.
            fillPaint.alpha = 255
            canvas.drawArc(arcRect, startAngle, 45f, true, fillPaint)

            // Separator along the sector's starting edge, from the inner to the outer radius
            val sepRad = Math.toRadians(trigram.centerDeg - 22.5 - 90.0)
            val sx = cos(sepRad).toFloat()
            val sy = sin(sepRad).toFloat()
            capPaint.strokeWidth = 1.2f
            capPaint.color = theme.dividerColor
            capPaint.alpha = 160
            canvas.drawLine(sx * innerRadius, sy * innerRadius, sx * outerRadius, sy * outerRadius, capPaint)

            // Local coordinates: translate to the middle of the sector and rotate by its centre angle
            val centerRad = Math.toRadians(trigram.centerDeg - 90.0)
            val cx = cos(centerRad).toFloat()
            val cy = sin(centerRad).toFloat()
            val laneCenter = innerRadius + ringWidth * 0.5f

            canvas.save()
            canvas.translate(cx * laneCenter, cy * laneCenter)
            canvas.rotate(trigram.centerDeg.toFloat())

            // Trigram name on one side of the sector centre, the three lines on the other
            val textSize = ringWidth * 0.7f
            // With ringWidth 40: text size 28, boxSize 44.8, name at x ≈ -9.9, line column at x ≈
            // 14.3.
            val boxSize = textSize * 1.6f
            val colX = boxSize * 0.32f
            textPaint.textSize = textSize
            textPaint.color = elementColor
            textPaint.alpha = 245
            textPaint.isFakeBoldText = true
            // Falls back to the default bold face when m1.h is null.
            textPaint.typeface = m1.h ?: Typeface.DEFAULT_BOLD
            canvas.drawText(trigram.name, -boxSize * 0.22f, textSize * 0.34f, textPaint)

            // Three stacked lines drawn as primitives (solid = yang, broken = yin), taken from yaoLines in reverse order
            val lineLength = ringWidth * 0.22f
            val lineThickness = ringWidth * 0.05f
            val lineStep = ringWidth * 0.055f
            tickPaint.strokeWidth = lineThickness
            tickPaint.color = elementColor
            tickPaint.alpha = 200
            // y grows downward, so k = 0 is the top line and reads yaoLines[2], while yaoLines[0]
            // ends lowest. With ringWidth 40: thickness 2, step 2.2, centres at -2.2, 2.0 and 6.2.
            val bottomY = -lineStep
            for (k in 0 until 3) {
                val y = bottomY + k * (lineThickness + lineStep)
                val isSolid = trigram.yaoLines[2 - k]
                if (isSolid) {
                    canvas.drawLine(colX - lineLength / 2, y, colX + lineLength / 2, y, tickPaint)
                } else {
                    // The break is 2 × gap = 0.28 × length.
                    // With length 8.8 and gap 1.23, about 2.46 stays visible.
                    val gap = lineLength * 0.14f
                    canvas.drawLine(colX - lineLength / 2, y, colX - gap, y, tickPaint)
                    canvas.drawLine(colX + gap, y, colX + lineLength / 2, y, tickPaint)
                }
            }

            canvas.restore()
        }

        // Outer rim + inner-ring circumference circles
        ringPaint.strokeWidth = 1f
        ringPaint.color = theme.dividerColor
        ringPaint.alpha = 160
        canvas.drawCircle(0f, 0f, outerRadius, ringPaint)
        canvas.drawCircle(0f, 0f, innerRadius, ringPaint)
    }
}
