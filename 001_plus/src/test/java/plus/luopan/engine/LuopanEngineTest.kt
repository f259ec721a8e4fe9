package plus.luopan.engine

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plus.luopan.engine.calculator.AuxStarCalculator
import plus.luopan.engine.calculator.ChangShengMountainCalc
import plus.luopan.engine.calculator.ChartCalculator
import plus.luopan.engine.calculator.DirectionCalc
import plus.luopan.engine.calculator.DragonStarType
import plus.luopan.engine.calculator.EightMansionsCalculator
import plus.luopan.engine.calculator.NineStarCalc
import plus.luopan.engine.calculator.PeriodCalc
import plus.luopan.engine.calculator.SandShaCalc
import plus.luopan.engine.calculator.SittingMountainCalc
import plus.luopan.engine.calculator.WaterMouthTable
import plus.luopan.engine.calculator.XiangfaCalculator
import plus.luopan.engine.calculator.XuanKongPattern
import plus.luopan.engine.calculator.ZibaiCalc
import plus.luopan.engine.calculator.ZuoXiangAnalyzer
import plus.luopan.engine.data.LuopanData
import plus.luopan.engine.data.MountainTable
import plus.luopan.engine.data.RingBuilder
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildRingItems
import plus.luopan.engine.data.buildSittingWaterRing
import plus.luopan.renderer.LuopanThemes
import zuoxiang.ZuoXiangResult

@RunWith(RobolectricTestRunner::class)
class LuopanEngineTest {

    @Test
    fun ringItemsComeFromTheRegisteredRuleElseFromTheTable() {
        // rule 3 (xuan_kong), period 8, 艮山坤向: the 坤 palace reads mountain 8, period 5, facing 2
        val xk = buildRingItems(3, RingConfig(calcEngine = "xuan_kong"), "艮", "坤", linkedMapOf("period" to 8), null, null)
        assertEquals(listOf("5 2 8", "8 5 2"), listOf(xk[1].label, xk[5].label))
        // no rule 0: the table's 大游年 ring, its start 子 turned by the ring's offsetDeg to 午 (离宅: 震 生气 贪狼)
        val fly = buildRingItems(0, RingConfig(calcEngine = "aux_star_fly", offsetDeg = 180f), "午", "子", linkedMapOf(), null, null)
        assertEquals(listOf("辅", "贪"), listOf(fly[13].label, fly[7].label))
    }

    @Test
    fun referenceRingsCoverTheCircle() {
        val ids = listOf("shuangshan_wuxing", "tianpan_24", "renpan_24", "bagua_luoshu", "bagua_nature", "water_flow_cw",
            "water_flow_ccw", "sanyuan_dragon", "twenty_four", "luoshu_number", "tianpan_jiuxing", "bagua", "bagua_symbol",
            "bagua_family", "bagua_najia", "tianxing_24", "tiangan_dizhi", "wuxing_label", "wuxing_laigong", "wuxing_mubu_ju",
            "yin_yang", "sand_water_bazhai")
        for (id in ids) assertEquals(id, 360.0, RingBuilder.buildRing(id, null).sumOf { it.spanDeg }, 1e-9)
        assertEquals(listOf("壬", "子"), RingBuilder.buildRing("twenty_four", null).take(2).map { it.label })
        assertEquals(listOf("坎一", "艮八", "震三"), RingBuilder.buildRing("bagua_luoshu", null).take(3).map { it.label })
        assertEquals("壬子(水)", RingBuilder.buildRing("shuangshan_wuxing", null)[0].label)
        assertEquals(Color.parseColor("#29B6F6"), RingBuilder.buildRing("bagua", LuopanThemes.nineStarTheme)[0].color)
    }

    @Test
    fun period8ChartForFacing坤IsShangShanXiaShui() {
        val r = PeriodCalc.calculate(8, "坤")
        assertEquals("艮", r.sittingMountain)
        assertEquals(XuanKongPattern.SHANG_SHAN_XIA_SHUI, r.pattern)
        val stars = listOf(5, 2, 8).map { r.palaces[it]!!.let { p -> Triple(p.periodStar, p.mountainStar, p.facingStar) } }
        assertEquals(listOf(Triple(8, 2, 5), Triple(5, 8, 2), Triple(2, 5, 8)), stars)
        assertEquals(XuanKongPattern.WANG_SHAN_WANG_XIANG, PeriodCalc.calculate(8, "未").pattern)
    }

    @Test
    fun starCharts() {
        val ns = NineStarCalc.calculate("坤")
        assertEquals(listOf("巨门", "禄存", "左辅"), listOf(ns.centerStar.name, ns.palaceStars[6]!!.name, ns.palaceStars[2]!!.name))
        assertEquals(listOf(9, 6, 6, 8, 6), listOf(EightMansionsCalculator.minguaNumber(1985, false),
            EightMansionsCalculator.minguaNumber(1985, true), EightMansionsCalculator.minguaNumber(2000, false),
            EightMansionsCalculator.minguaNumber(1990, false), EightMansionsCalculator.minguaNumber(1910, false)))
        // 坎宅: 离 延年, 巽 生气, 坤 绝命
        val house = EightMansionsCalculator.houseStarsFor("子")
        assertEquals(listOf("延年", "生气", "绝命"), listOf(9, 4, 2).map { house[it]!!.yearStar.name })
        // 离命 (woman born 1985): 坎 延年, 震 生气
        val ming = EightMansionsCalculator.createResult(1985, "子", false)
        assertEquals(listOf("离", "延年", "生气"), listOf(ming.minguaName, ming.houseStars!![1]!!.yearStar.name, ming.houseStars!![3]!!.yearStar.name))
        assertEquals("坎", AuxStarCalculator.buildAuxStarResult("子").baseGua.name)
        assertEquals("辅弼·吉水", buildSittingWaterRing("子")[0].label)
        // 2024 甲辰: year 三碧, first month 五黄; 2025 乙巳: 二黑, 二黑; 2026 丙午: 一白, 八白
        assertEquals(listOf(3 to 5, 2 to 2, 1 to 8), (2024..2026).map { ZibaiCalc.calculate(it, 1).let { z -> z.yearStar to z.monthStar } })
    }

    @Test
    fun dispatchAndWaterMethods() {
        // 大游年 from 坎: 离 延年 武曲, 震 天医 巨门, 巽 生气 贪狼, 坤 绝命 破军
        val dyn = ZuoXiangAnalyzer.analyzeFacing(0.0, "子").entries.associate { it.mountain to it.nineStar.name }
        assertEquals(listOf("武曲", "巨门", "贪狼", "破军", "左辅"), listOf("午", "卯", "巽", "坤", "子").map { dyn[it] })
        assertEquals("子", ZuoXiangAnalyzer.analyzeWithOffset(15.0, "壬").effectiveStartMountain)
        assertEquals("左辅", ZuoXiangAnalyzer.analyzeAlternate("子").entries[1].nineStar.name)
        val sit = SittingMountainCalc.calculate("子").entries
        assertEquals(sit[1].nineStar, sit[2].nineStar)
        // water: 长生 申, 帝旺 子, 墓 辰
        val cs = ChangShengMountainCalc.calcChangSheng("子", ChangShengMountainCalc.WuxingSource.SIDA_JU).entries
        assertEquals(listOf("坤申", "子", "辰"), listOf(cs[0].shuangshan, cs[4].dizhi, cs[8].dizhi))
        assertEquals(ChangShengMountainCalc.Auspiciousness.XIONG, cs[8].auspicious)
        val xf = XiangfaCalculator.buildXiangfa("子", XiangfaCalculator.JuType.YANG).entries
        assertEquals(listOf("正生向坤申", "正旺向壬子", "正墓向乙辰", "正养向丁未"), listOf(0, 4, 8, 11).map { xf[it].stageName + xf[it].shuangshan })
        val mouth = WaterMouthTable.findWaterMouth("辰", 120.0, WaterMouthTable.JuType.YANG)!!
        assertEquals(listOf("乙辰出水", "坤申"), listOf(mouth.waterMouthText, mouth.xiangList[0].shuangshan))
        // 金局正旺向: 龙巽峰坤庚向立，癸方放水
        val plan = DirectionCalc.buildPlan("庚")!!
        assertEquals(listOf("巽", "坤", "庚", "癸"), listOf(plan.longCell, plan.fengCell, plan.xiangCell, plan.quShuiCell))
    }

    @Test
    fun verdictsDragonStarsAndTexts() {
        // around water: 子 旺, 申 生, 寅 泄, 午 财, 辰 煞
        val v = SandShaCalc.buildVerdicts(LuopanData.Element.WATER, true)
        assertEquals(listOf("旺氣水", "生氣水", "泄氣水", "財氣水", "煞氣水"), listOf(1, 17, 5, 13, 9).map { v[it].label })
        val dragon = ChartCalculator.calculate("坤", 2f).mountainEntries
        assertEquals(DragonStarType.AUSPICIOUS, dragon["未"]!!.dragonType)
        assertEquals(listOf("破军", "INAUSPICIOUS"), dragon["子"]!!.let { listOf(it.nineStar.name, it.dragonType.name) })
        assertTrue(MountainTable.mountainsByName["子"]!!.fullText.startsWith("赖公阳宅断\n子属火"))
        assertEquals(LuopanData.Element.WATER, MountainTable.getControllingElement("子"))
    }

    @Test
    fun reportForZiShanWuXiang() {
        val html = ZuoXiangAnalyzer.buildReportHtml(
            ZuoXiangResult(LuopanData.findMountain("午")!!, LuopanData.findMountain("子")!!, 180.0, 0.0))
        for (s in listOf("子山午向", "正向·大利分金", "火局（寅午戌三合）", "艮寅、乙辰、巽巳、丙午", "9·右弼")) assertTrue(s, html.contains(s))
    }

    @Test
    fun themesById() {
        val ids = listOf("base", "nine_star", "eight_mansions", "aux_star_water", "dragon_star", "royal_purple", "jade_green",
            "iron_minimal", "cinnabar_flame", "sandalwood", "bronze_antique", "ice_blue", "gilded_luxury", "ink_jade", "amber_warm")
        assertEquals(ids, ids.map { LuopanThemes.findThemeById(it).id })
        val t = LuopanThemes.findThemeById("nine_star")
        assertEquals("九星飞泊", t.name)
        assertEquals(listOf("#0D1B2A", "#29B6F6", "#1B5E20", "#E1F5FE").map { Color.parseColor(it) },
            listOf(t.backgroundColor, t.getElementColor(LuopanData.Element.WATER), t.getResultColor("贪狼"), t.getResultColor("?")))
        assertEquals("base", LuopanThemes.findThemeById("gone").id)
    }
}
