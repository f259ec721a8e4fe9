package app.compass.dial

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import plus.luopan.engine.calculator.AuxStarResult
import plus.luopan.engine.calculator.YearStarEntry
import plus.luopan.engine.data.LuopanData
import plus.luopan.renderer.PaipanTheme
import kotlin.math.cos
import kotlin.math.sin

/** [BaseRenderer.withAlpha] called on the colour. */
internal fun Int.withAlpha(alpha: Int): Int = BaseRenderer.withAlpha(this, alpha)

/**
 * Ring of eight 45° sectors, each tinted by the star of its palace and labelled in the sector centre.
 * Two modes share [draw]:
 *  - mode 0: the 三元玄空 sectors (吉水/凶水) from an [AuxStarResult], plus a 基准 label.
 *  - any other mode: the 年星 ring from a `Map<Int, YearStarEntry>`, graded 大吉…大凶, plus an optional info line.
 *
 * The paints are set up by mode: outside mode 0, [tickPaint] draws the labels and [textPaint] the radial lines.
 */
internal class RingLayer(private val mode: Int) : BaseRenderer() {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    // Mode 0: the outer circle; otherwise label text
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // The year ring draws labels with this paint, so it needs FILL and centred text. Mode 0
        // uses it only to stroke the outer circle.
        if (mode == 0) {
            style = Paint.Style.STROKE
        } else {
            style = Paint.Style.FILL; textAlign = Paint.Align.CENTER
        }
    }
    // Mode 0: label text; otherwise radial lines
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        if (mode == 0) {
            style = Paint.Style.FILL; textAlign = Paint.Align.CENTER
        } else {
            style = Paint.Style.STROKE
        }
    }
    private val arcRect = RectF()

    // Per-mode data (set by the caller)
    @JvmField var source: Any? = null // mode 0: AuxStarResult; otherwise Map<Int, YearStarEntry>
    // Mode 0: stroke paint for the radial lines; otherwise an optional info line String (null = none)
    @JvmField var centerPaint: Any? =
        if (mode == 0) Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE } else null

    /**
     * Mode 0 reads [source] as an AuxStarResult and [centerPaint] as a non-null Paint. Any other
     * mode reads [source] as a Map<Int, YearStarEntry> and [centerPaint] as a String or null. A
     * null [source] draws nothing.
     */
    override fun draw(canvas: Canvas, outerRadius: Float, innerRadius: Float, theme: PaipanTheme) {
        when (mode) {
            0 -> drawAuxRing(canvas, outerRadius, innerRadius, theme)
            else -> drawYearRing(canvas, outerRadius, innerRadius, theme)
        }
    }

    /** 三元玄空 ring: each palace gets a star-tinted sector, an arc marking 吉/凶 and a 吉水/凶水 label. */
    private fun drawAuxRing(canvas: Canvas, outerRadius: Float, innerRadius: Float, theme: PaipanTheme) {
        val result = source as AuxStarResult? ?: return
        val ringWidth = outerRadius - innerRadius
        for (trigram in LuopanData.BAGUA_LIST) {
            // Palaces are looked up by Luoshu number. A palace without an entry gets no sector,
            // arc, edge line or label.
            val star = result.starEntries[trigram.luoshuNumber] ?: continue
            // Each sector spans 45° centred on its palace. A centerDeg of 90 gives 67.5…112.5.
            val startDeg = trigram.centerDeg - 22.5
            val baseBand = toCompassAngle(startDeg)
            val tone = theme.getResultColor(star.starName)

            // ① background sector (low opacity); the inner part is covered with the background colour.
            arcRect.set(-outerRadius, -outerRadius, outerRadius, outerRadius)
            fillPaint.color = tone.withAlpha(if (star.isAuspicious) 75 else 50)
            canvas.drawArc(arcRect, baseBand, 45f, true, fillPaint)
            arcRect.set(-innerRadius, -innerRadius, innerRadius, innerRadius)
            // The first wedge reaches the centre (useCenter = true), so this second wedge covers
            // its inner part and leaves the tint only between the two radii.
            fillPaint.color = theme.backgroundColor
            // Setting color also resets alpha, so the 230 has to come after it.
            fillPaint.alpha = 230
            canvas.drawArc(arcRect, baseBand, 45f, true, fillPaint)

            // 吉: arc on the outer edge (stroke width = ring width ×0.06)
            if (star.isAuspicious) {
                arcRect.set(-outerRadius, -outerRadius, outerRadius, outerRadius)
                strokePaint.strokeWidth = ringWidth * 0.06f
                strokePaint.color = theme.outerRimColor.withAlpha(180)
                // Starting 1° in and sweeping 43° leaves a 1° gap at each end (1 + 43 + 1 = 45),
                // so neighbouring arcs stay apart.
                canvas.drawArc(arcRect, baseBand + 1f, 43f, false, strokePaint)
            } else {
                // 凶: thinner, fainter arc just outside the inner edge
                val innerEdge = innerRadius + ringWidth * 0.10f
                arcRect.set(-innerEdge, -innerEdge, innerEdge, innerEdge)
                outlinePaint.strokeWidth = ringWidth * 0.04f
                outlinePaint.color = 0xFFB71C1C.toInt().withAlpha(120)
                // 3 + 39 + 3 = 45, so this arc is shorter than the auspicious one.
                canvas.drawArc(arcRect, baseBand + 3f, 39f, false, outlinePaint)
            }

            // Radial line at the sector's starting edge
            val startRad = Math.toRadians(startDeg - 90.0)
            // This cast holds only in mode 0, where [centerPaint] is built as a Paint.
            val linePaint = centerPaint as Paint
            linePaint.strokeWidth = 1f
            linePaint.color = tone.withAlpha(120)
            canvas.drawLine(
                cos(startRad).toFloat() * innerRadius, sin(startRad).toFloat() * innerRadius,
                cos(startRad).toFloat() * outerRadius, sin(startRad).toFloat() * outerRadius, linePaint
            )

            val centerRad = Math.toRadians(trigram.centerDeg - 90.0)
            val labelRadius = innerRadius + ringWidth * 0.5f
            val lx = cos(centerRad).toFloat() * labelRadius
            val ly = sin(centerRad).toFloat() * labelRadius

            // Translate, then rotate, so the label is drawn at the local origin along the sector's
            // tangent. restore keeps the rotation out of later sectors and the base label.
            canvas.save()
            canvas.translate(lx, ly)
            canvas.rotate(trigram.centerDeg.toFloat())
            // Label format: star name·吉水/凶水
            val waterText = if (star.isAuspicious) "吉水" else "凶水"
            textPaint.textSize = ringWidth * 0.32f
            textPaint.color = 0xFFFFFFFF.toInt()
            textPaint.alpha = 250
            textPaint.isFakeBoldText = true
            textPaint.typeface = Typeface.DEFAULT_BOLD
            // The baseline is moved down by 0.36 × text size so the glyphs sit roughly centred on
            // the anchor.
            canvas.drawText("${star.starName}·$waterText", 0f, textPaint.textSize * 0.36f, textPaint)
            canvas.restore()
        }
        // Base trigram label
        textPaint.textSize = ringWidth * 0.26f
        textPaint.color = 0xFFFFFFFF.toInt()
        textPaint.alpha = 220
        textPaint.isFakeBoldText = true
        // This is drawn after restore, in unrotated coordinates, below the centre. With
        // innerRadius 100 and ringWidth 40 the baseline is at y 108 and the size is 10.4.
        canvas.drawText("基准·${result.baseGua.name}卦", 0f, innerRadius + ringWidth * 0.2f, textPaint)

        tickPaint.strokeWidth = 1.2f
        tickPaint.color = theme.outerRimColor
        tickPaint.alpha = 120
        canvas.drawCircle(0f, 0f, outerRadius, tickPaint)
    }

    /** 年星 ring: each palace gets a star-coloured translucent sector, an outer ×0.06 arc when auspicious and a graded label. */
    @Suppress("UNCHECKED_CAST")
    private fun drawYearRing(canvas: Canvas, outerRadius: Float, innerRadius: Float, theme: PaipanTheme) {
        val entries = source as Map<Int, YearStarEntry>? ?: return
        val ringWidth = outerRadius - innerRadius
        for (trigram in LuopanData.BAGUA_LIST) {
            val entry = entries[trigram.luoshuNumber] ?: continue
            val yearStar = entry.yearStar
            // Level 0 counts as not auspicious, so it gets the fainter tint and no outer arc.
            val isAuspicious = yearStar.auspiciousLevel > 0
            val centerDeg = trigram.centerDeg
            val startDeg = centerDeg - 22.5
            val baseBand = toCompassAngle(startDeg)
            val tone = theme.getResultColor(yearStar.name)

            // ① background sector (low opacity); the inner part is covered with the background colour.
            arcRect.set(-outerRadius, -outerRadius, outerRadius, outerRadius)
            fillPaint.color = tone.withAlpha(if (isAuspicious) 85 else 55)
            canvas.drawArc(arcRect, baseBand, 45f, true, fillPaint)
            arcRect.set(-innerRadius, -innerRadius, innerRadius, innerRadius)
            fillPaint.color = theme.backgroundColor
            fillPaint.alpha = 230
            canvas.drawArc(arcRect, baseBand, 45f, true, fillPaint)

            // Arc on the outer edge, auspicious stars only
            if (isAuspicious) {
                arcRect.set(-outerRadius, -outerRadius, outerRadius, outerRadius)
                strokePaint.strokeWidth = ringWidth * 0.06f
                strokePaint.color = theme.outerRimColor.withAlpha(170)
                canvas.drawArc(arcRect, baseBand + 1f, 43f, false, strokePaint)
            }

            // Radial line at the sector's starting edge, in the star's colour
            val startRad = Math.toRadians(startDeg - 90.0)
            // Outside mode 0 textPaint is the STROKE paint, so it draws the edge line here.
            textPaint.strokeWidth = 1f; textPaint.color = tone.withAlpha(120)
            canvas.drawLine(
                cos(startRad).toFloat() * innerRadius, sin(startRad).toFloat() * innerRadius,
                cos(startRad).toFloat() * outerRadius, sin(startRad).toFloat() * outerRadius, textPaint
            )

            val centerRad = Math.toRadians(centerDeg - 90.0)
            val labelRadius = innerRadius + ringWidth * 0.5f
            val lx = cos(centerRad).toFloat() * labelRadius
            val ly = sin(centerRad).toFloat() * labelRadius
            canvas.save()
            canvas.translate(lx, ly)
            canvas.rotate(centerDeg.toFloat())
            // Label format: star name·grade
            val grade = when {
                yearStar.auspiciousLevel >= 3 -> "大吉"
                yearStar.auspiciousLevel == 2 -> "吉"
                yearStar.auspiciousLevel == 1 -> "小吉"
                yearStar.auspiciousLevel == -1 -> "小凶"
                yearStar.auspiciousLevel == -2 -> "凶"
                yearStar.auspiciousLevel <= -3 -> "大凶"
                else -> ""
            }
            // Outside mode 0 tickPaint is the FILL, centre-aligned paint.
            tickPaint.textSize = ringWidth * 0.32f
            tickPaint.color = 0xFFFFFFFF.toInt()
            tickPaint.alpha = 250
            tickPaint.isFakeBoldText = true
            tickPaint.typeface = Typeface.DEFAULT_BOLD
            canvas.drawText("${yearStar.name}·$grade", 0f, tickPaint.textSize * 0.36f, tickPaint)
            canvas.restore()
        }
        // Optional info line, passed via [centerPaint] as a String (null = no info line drawn).
        (centerPaint as String?)?.let {
            // This is drawn only when [centerPaint] holds a String, at the same spot as the mode 0
            // 基准 label.
            tickPaint.textSize = ringWidth * 0.26f
            tickPaint.color = 0xFFFFFFFF.toInt()
            tickPaint.alpha = 220
            tickPaint.isFakeBoldText = true
            canvas.drawText(it, 0f, innerRadius + ringWidth * 0.2f, tickPaint)
        }
        // The outer circle is drawn after the loop so it lies over every sector fill.
        outlinePaint.strokeWidth = 1.2f
        outlinePaint.color = theme.outerRimColor
        outlinePaint.alpha = 120
        canvas.drawCircle(0f, 0f, outerRadius, outlinePaint)
    }
}
