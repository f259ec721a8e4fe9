package plus.app.luopan

import com.mapbox.geojson.Point
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plus.luopan.engine.calculator.AuxStarCalculator
import plus.luopan.engine.calculator.EightMansionsCalculator
import plus.luopan.engine.calculator.NineStarCalc
import plus.luopan.renderer.LuopanThemes

@RunWith(RobolectricTestRunner::class)
class MapToolsTest {
    private val style = Style()

    private fun features(sourceId: String) =
        style.getSourceAs<GeoJsonSource>(sourceId)!!.featureCollection!!.features()!!

    private fun labels() = features("lorneto-sector-label-source").map { it.getStringProperty("label") }

    @Test
    fun projectorDrawsEightSectorsAroundPoint() {
        val projector = MapDirectionProjector()
        projector.ensureReady(style)

        // 坎宅 (sitting 子)
        projector.showHouseStars(30.0, 120.0, EightMansionsCalculator.houseStarsFor("子"),
            LuopanThemes.findThemeById("eight_mansions"))
        val sectors = features("lorneto-sector-source")
        assertEquals(8, sectors.size)
        assertEquals(listOf("北\n伏位·小吉", "东北\n五鬼·大凶", "东\n天医·吉", "东南\n生气·大吉",
            "南\n延年·吉", "西南\n绝命·大凶", "西\n祸害·小凶", "西北\n六煞·凶"), labels())
        assertEquals("#F4C842", sectors[3].getStringProperty("color"))
        val north = features("lorneto-sector-label-source")[0]
        assertEquals("#FFD700", north.getStringProperty("textColor"))
        // 1700 m due north
        assertEquals(30.01529, (north.geometry() as Point).latitude(), 1e-5)
        assertEquals(120.0, (north.geometry() as Point).longitude(), 1e-9)

        projector.showNineStars(30.0, 120.0, NineStarCalc.calculate("午"), LuopanThemes.findThemeById("nine_star"))
        assertEquals(8, features("lorneto-sector-source").size)
        assertEquals("南\n廉贞·大凶", labels()[4])

        projector.showAuxStars(30.0, 120.0, AuxStarCalculator.buildAuxStarResult("子"),
            LuopanThemes.findThemeById("aux_star_water"))
        assertEquals(8, features("lorneto-sector-source").size)
        assertEquals(listOf("北\n辅弼·吉水", "东北\n巨门·吉水", "东\n文曲·凶水", "东南\n贪狼·吉水",
            "南\n禄存·凶水", "西南\n破军·凶水", "西\n武曲·吉水", "西北\n廉贞·凶水"), labels())
        assertEquals("#FF6B6B", features("lorneto-sector-label-source")[4].getStringProperty("textColor"))
    }

    @Test
    fun sandWaterMarksShowFromGeoJsonSource() {
        val tool = SandWaterMarkTool()
        tool.init(style)
        tool.marks.add(MarkEntry(1, 30.01, 120.02, 0.0, "子", "贪狼", true, "子·贪狼"))
        tool.updateSource()
        val mark = features("lorneto-sandwater-source").single()
        assertEquals("子·贪狼", mark.getStringProperty("label"))
        assertEquals("#2E7D32", mark.getStringProperty("textColor"))
        assertEquals(120.02, (mark.geometry() as Point).longitude(), 1e-9)

        // A tool made later for the same style takes over the source that is already there
        SandWaterMarkTool().apply { init(style); updateSource() }
        assertEquals(0, features("lorneto-sandwater-source").size)
    }
}
