/*
 * Draws the ring of mountain sectors from LuopanTables.MOUNTAINS, with the whole layer turned by
 * rotation degrees about the origin. Each mountain gets a 15° wedge centred on its centerDeg and
 * tinted with its element colour. A radial divider at the wedge's start is weighted by SI_WEI_GUA
 * type or CARDINAL_BRANCHES membership, and a rotated name label is sized by CARDINAL_BRANCHES and
 * GUA_CORNERS membership. The save at the start and the restore at the end must stay paired, since
 * each label's own save/restore is nested inside them.
 */
package app.compass.dial

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.cos
import kotlin.math.sin
import plus.luopan.engine.data.LuopanData
import plus.luopan.engine.data.LuopanData as LuopanTables
import plus.luopan.renderer.PaipanTheme

/**
 * 24 山扇区层：按五行着色的扇环、分界线与山名。
 */
class SectorLayer : BaseRenderer() {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The BUTT cap ends each divider exactly at innerRadius and outerRadius instead of letting
        // it run half a stroke width past them.
        strokeCap = Paint.Cap.BUTT
    }
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
    }
    private val bounds = RectF()

    /**
     * 整层旋转角度（度），绘制时通过 canvas.rotate 旋转画布。
     */
    var rotation: Float = 0f

    override fun draw(
        canvas: Canvas,
        outerRadius: Float,
        innerRadius: Float,
        theme: PaipanTheme
    ) {
        canvas.save()
        // A positive value turns the canvas clockwise, and since the rotation wraps everything,
        // the wedges, dividers and labels all turn together.
        canvas.rotate(rotation)
        val ringWidth = outerRadius - innerRadius

        for (mountain in LuopanTables.MOUNTAINS) {
            val startAngle = toCompassAngle(mountain.centerDeg - 7.5)

            val color = theme.getElementColor(mountain.element)
            bounds.set(-outerRadius, -outerRadius, outerRadius, outerRadius)
            fillPaint.color = withAlpha(color, 40)
            canvas.drawArc(bounds, startAngle, 15f, true, fillPaint)

            bounds.set(-innerRadius, -innerRadius, innerRadius, innerRadius)
            fillPaint.color = theme.backgroundColor
            // Alpha follows color because setting color resets it; the wedge tint stays at a fixed
            // 40 for every element.
            fillPaint.alpha = 255
            canvas.drawArc(bounds, startAngle, 15f, true, fillPaint)

            val angleRad = Math.toRadians(mountain.centerDeg - 7.5 - 90.0)
            val cosA = cos(angleRad).toFloat()
            val sinA = sin(angleRad).toFloat()

            val isSiWei = mountain.mountainType == LuopanData.MountainType.SI_WEI_GUA
            val isCorner = LuopanTables.CARDINAL_BRANCHES.contains(mountain.name)
            // SI_WEI_GUA is tested first, so a mountain that is both SI_WEI_GUA and listed in
            // CARDINAL_BRANCHES gets 1.8 px at alpha 200.
            strokePaint.strokeWidth = when {
                isSiWei -> 1.8f
                isCorner -> 1.4f
                else -> 0.7f
            }
            strokePaint.color = theme.dividerColor
            strokePaint.alpha = when {
                isSiWei -> 200
                isCorner -> 160
                else -> 100
            }
            canvas.drawLine(
                cosA * innerRadius, sinA * innerRadius,
                cosA * outerRadius, sinA * outerRadius,
                strokePaint
            )

            val labelAngleRad = Math.toRadians(mountain.centerDeg - 90.0)
            val r = innerRadius + ringWidth * 0.5f
            val x = (cos(labelAngleRad) * r).toFloat()
            val y = (sin(labelAngleRad) * r).toFloat()

            val isSecondary = LuopanTables.GUA_CORNERS.contains(mountain.name)
            // Label size also takes the first match, so a name in both CARDINAL_BRANCHES and
            // GUA_CORNERS gets 0.78.
            textPaint.textSize = ringWidth * when {
                isCorner -> 0.78f
                isSecondary -> 0.7f
                else -> 0.62f
            }
            // Names in CARDINAL_BRANCHES use theme.cardinalColor and the others keep their element
            // colour; names in either list are drawn bold.
            textPaint.color = if (isCorner) theme.cardinalColor else color
            textPaint.alpha = 255
            textPaint.isFakeBoldText = isCorner || isSecondary

            canvas.save()
            canvas.translate(x, y)
            canvas.rotate(mountain.centerDeg.toFloat())
            // The baseline shift here is 0.38 of the text size, a little more than the 0.36 used
            // by the other layers.
            canvas.drawText(mountain.name, 0f, textPaint.textSize * 0.38f, textPaint)
            canvas.restore()
        }

        outlinePaint.strokeWidth = 1.5f
        outlinePaint.color = theme.outerRimColor
        outlinePaint.alpha = 180
        canvas.drawCircle(0f, 0f, outerRadius, outlinePaint)

        // The inner rim keeps outerRimColor from the outer rim; only its width and alpha change.
        outlinePaint.strokeWidth = 0.8f
        outlinePaint.alpha = 120
        canvas.drawCircle(0f, 0f, innerRadius, outlinePaint)
        canvas.restore()
    }
}
