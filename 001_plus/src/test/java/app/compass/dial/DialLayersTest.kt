package app.compass.dial

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plus.luopan.engine.calculator.AuxStarCalculator
import plus.luopan.engine.calculator.EightMansionsCalculator
import plus.luopan.engine.calculator.NineStarCalc
import plus.luopan.engine.calculator.PeriodCalc
import plus.luopan.renderer.LuopanThemes

@RunWith(RobolectricTestRunner::class)
class DialLayersTest {

    private fun texts(layer: BaseRenderer): List<String> {
        val drawn = mutableListOf<String>()
        val canvas = object : Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                drawn += text
                super.drawText(text, x, y, paint)
            }
        }
        canvas.translate(100f, 100f)
        layer.draw(canvas, 90f, 50f, LuopanThemes.baseTheme)
        return drawn
    }

    @Test
    fun layersDrawTheirLabels() {
        assertEquals(listOf("北", "东北", "东"), texts(CompassLayer(0)).take(3))
        // modes other than 0 draw the 24 卦/干/支 marks: 壬 干, 子 支, 癸 干, 丑 支, 艮 卦
        for (mode in 1..2) assertEquals(listOf("干", "支", "干", "支", "卦"), texts(CompassLayer(mode)).take(5))
        assertEquals(listOf("壬", "子"), texts(SectorLayer()).take(2))
        assertEquals(listOf("坎", "艮"), texts(TrigramRingLayer()).take(2))
        assertTrue(texts(NineGridLayer().apply { grid = PeriodCalc.calculate(8, "坤") }).containsAll(listOf("2 8 5", "上山下水")))
        assertTrue(texts(PalaceLayer().apply { palaceChart = NineStarCalc.calculate("坤") }).containsAll(listOf("2宫·左辅·小吉", "中宫·巨门")))
        assertTrue(texts(RingLayer(0).apply { source = AuxStarCalculator.buildAuxStarResult("子") }).contains("辅弼·吉水"))
        for (mode in 1..2) {
            val year = texts(RingLayer(mode).apply { source = EightMansionsCalculator.houseStarsFor("子") })
            assertEquals("伏位·小吉", year[0])
        }
    }

    @Test
    fun nineGridDrawsTheCentrePalaceInsideItsInnerRadius() {
        val y = mutableMapOf<String, Float>()
        val canvas = object : Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, at: Float, paint: Paint) {
                y[text] = at
            }
        }
        canvas.translate(100f, 100f)
        NineGridLayer().apply { grid = PeriodCalc.calculate(8, "坤") }.draw(canvas, 90f, 50f, LuopanThemes.baseTheme)
        // The centre palace's stars and pattern, not over the south palace's stars in the ring.
        assertTrue(y.getValue("2 8 5") in 0f..50f)
        assertTrue(y.getValue("上山下水") in 0f..50f)
    }
}
