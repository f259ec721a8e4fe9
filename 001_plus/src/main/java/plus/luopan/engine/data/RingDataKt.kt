/*
 * Builds the segment lists that the luopan renderer draws as rings. Each segment carries a label,
 * a start angle, a span, a foreground color, a background alpha and a bold flag. buildRingItems is
 * the entry point. It first asks a provider registered in EngineRegistry for the ring, and
 * otherwise maps the ring's calcEngine key to one of the builders below. Each builder runs a
 * calculator and lays its result out as one of three shapes: 8 segments of 45° per gua, 12
 * segments of 30°, or 24 segments of 15° per mountain. Most builders catch any exception and
 * return an empty list, so a failed calculation leaves its ring blank.
 */
package plus.luopan.engine.data

import android.graphics.Color
import app.lorneto.engine.EngineRegistry
import app.lorneto.engine.PaipanContext
import plus.luopan.renderer.PaipanTheme
import plus.luopan.engine.calculator.AuxStarCalculator
import plus.luopan.engine.calculator.ChangShengMountainCalc.Auspiciousness as CshAus
import plus.luopan.engine.calculator.ChangShengMountainCalc.WuxingSource
import plus.luopan.engine.calculator.ChangShengMountainCalc
import plus.luopan.engine.calculator.DirectionCalc
import plus.luopan.engine.calculator.EightMansionsCalculator
import plus.luopan.engine.calculator.NineStarCalc
import plus.luopan.engine.calculator.PeriodCalc
import plus.luopan.engine.calculator.SandShaCalc
import plus.luopan.engine.calculator.SittingMountainCalc
import plus.luopan.engine.calculator.XiangfaCalculator.Auspiciousness as SidaAus
import plus.luopan.engine.calculator.XiangfaCalculator.JuType as SidaJuType
import plus.luopan.engine.calculator.WaterMouthTable as SidaXiangfaWaterCalc
import plus.luopan.engine.calculator.WaterMouthTable
import plus.luopan.engine.calculator.XiangfaCalculator
import plus.luopan.engine.calculator.ZibaiCalc
import plus.luopan.engine.calculator.ZibaiResult
import plus.luopan.engine.calculator.ZuoXiangAnalyzer
import plus.luopan.engine.data.LuopanData.Element

@JvmField val goldColor   = Color.parseColor("#FFD700")
@JvmField val coralColor  = Color.parseColor("#FF6B6B")
@JvmField val greyColor   = Color.parseColor("#B0BEC5")
@JvmField val sectorOrder = intArrayOf(3, 7, 4, 2, 0, 6, 5, 1)

/**
 * 按 calcEngine 分發到對應的環數據構建函數。
 */
fun buildRingItems(
    engineId: Int,
    ringConfig: RingConfig,
    sittingMountain: String,
    facingMountain: String,
    params: LinkedHashMap<String, Any?>,
    theme: PaipanTheme?,
    facingBearingDeg: Double?
): List<RingSegment> {
    // 先嘗試從 EngineRegistry 查找已註冊的引擎
    val registryEngine = synchronized(EngineRegistry) {
        // Registration and lookup run together under the lock on the EngineRegistry object, so two
        // threads building rings at the same time cannot interleave them. registerAll runs on
        // every call.
        EngineRegistry.registerAll()
        EngineRegistry.providers[engineId]
    }
    // A registered provider takes priority over calcEngine. If listEntries returns null, control
    // falls through to the built-in key table, so a provider can decline a ring.
    if (registryEngine != null) {
        val items = registryEngine.listEntries(
            ringConfig,
            PaipanContext(sittingMountain, facingMountain, params, theme, facingBearingDeg)
        )
        // The provider's list is cast without checking. An element that is not a RingSegment fails
        // only later, when a caller reads it as one.
        @Suppress("UNCHECKED_CAST")
        if (items != null) return items as List<RingSegment>
    }

    // With no provider result and no calcEngine key, the ring gets no segments.
    val engine = ringConfig.calcEngine ?: return emptyList()
    // Any Number type is accepted for offsetDeg. A missing or non-numeric value means the ring's own
    // offsetDeg.
    val offset = (params["offsetDeg"] as? Number)?.toDouble() ?: ringConfig.offsetDeg.toDouble()

    // Some keys share a builder with identical arguments, for example sanhe_changsheng,
    // sida_shuikou and long_shui_shengwang. The four star keys differ only in whether the sitting
    // or the facing mountain is passed. Keys mapped to emptyList and any unknown key yield an
    // empty ring.
    return when (engine) {
        "sanhe_changsheng"       -> buildChangShengRing(facingMountain, WuxingSource.SIDA_JU, false)
        "sida_shuikou"           -> buildChangShengRing(facingMountain, WuxingSource.SIDA_JU, false)
        "chang_sheng_xiang"      -> buildChangShengRing(facingMountain, WuxingSource.SIDA_JU, true)
        "chang_sheng_xiang_reverse" -> buildFacingReverseRing(facingMountain)
        "chang_sheng_zheng"      -> buildChangShengZhengRing(facingMountain)
        "long_shui_shengwang"    -> buildChangShengRing(facingMountain, WuxingSource.SIDA_JU, false)
        "sanhe_shuifa_mubu"      -> buildSanheRing(facingMountain)
        "xuan_kong"              -> buildXuanKongRing(facingMountain, params)
        "dayounian"              -> buildDayounianRing(sittingMountain)
        "wuxing_liuqin"          -> buildWuxingLiuqinRing(facingMountain)
        "sand_star"              -> buildStarRing(sittingMountain)
        "eight_mansions"         -> buildEightMansionsRing(sittingMountain, params)
        "eight_mansions_zhai"    -> buildEightMansionsZhaiRing(sittingMountain)
        "eight_mansions_renpan"  -> try {
            // The renpan ring reuses the eight-mansions builder with a shifted sitting mountain.
            // The sitting mountain's center is moved 7.5°, which is half of a 15° mountain, and
            // the mountain at that degree is used. An unknown sitting mountain or any exception
            // gives an empty ring.
            val sitM = LuopanData.findMountain(sittingMountain)
            if (sitM == null) emptyList()
            else {
                // Adding 360 before the modulo keeps the result in 0..360. For example, a center
                // of 355 gives (355 + 7.5 + 360) % 360 = 2.5.
                val renpanDeg = (sitM.centerDeg + 7.5 + 360) % 360
                val renpanMountain = LuopanData.findMountainByDegree(renpanDeg)
                buildEightMansionsRing(renpanMountain.name, params)
            }
        } catch (e: Exception) { emptyList() }
        "long_men_baju"          -> emptyList()
        "aux_star_fly"           -> buildAuxStarRing(offset, facingMountain)
        "aux_star_water"         -> buildSittingWaterRing(sittingMountain)
        "sand_sha_ming"          -> buildSandWaterRing(params, false)
        "sand_sha_zhai"          -> buildSandRing(sittingMountain, false)
        "sand_water_zhai"        -> buildSandRing(sittingMountain, true)
        "sand_water_ming"        -> buildSandWaterRing(params, true)
        "zibai_month"            -> buildZibaiMonthRing(params)
        "zibai_year"             -> buildZibaiYearRing(params)
        "xuan_kong_fan_gua"      -> buildXuanKongFanRing(sittingMountain)
        "yang_gong_fan_gua"      -> buildYangGongRing(offset, sittingMountain)
        "dragon_star"            -> buildStarRing(sittingMountain)
        "peak_star"              -> buildStarRing(sittingMountain)
        "nine_star"              -> buildStarRing(facingMountain)
        "dragon_rotary"          -> buildDragonRotaryRing(sittingMountain)
        "sida_shuikou_zuo_1"     -> buildShuikouRing(sittingMountain)
        "sida_shuikou_zuo_2"     -> buildShuikouAltRing(sittingMountain)
        "long_shui_xiangfa_aux"  -> buildLongShuiXiangfaAuxRing(facingMountain)
        "sida_xiangfa_yin"      -> buildSidaXiangfaRing(facingMountain, SidaJuType.YIN)
        "sida_xiangfa_yang"     -> buildSidaXiangfaRing(facingMountain, SidaJuType.YANG)
        "sida_xiangfa_water_cw"  -> emptyList()
        "sida_xiangfa_water_ccw" -> emptyList()
        else -> emptyList()
    }
}

/**
 * Levels 3 and above share the strongest good label, and -3 and below share the strongest bad
 * label, so 5 gives 大吉 and -4 gives 大凶. Level 0 gives an empty string, so labels built as
 * "name·level" end in a bare separator.
 */
fun auspiciousLabel(level: Int): String = when {
    level >= 3  -> "大吉"
    level == 2  -> "吉"
    level == 1  -> "小吉"
    level == -1 -> "小凶"
    level == -2 -> "凶"
    level <= -3 -> "大凶"
    else        -> ""
}

// ═══════════════════════════════════════════════
//  buildXxxRing 函數
// ═══════════════════════════════════════════════

/** 以坐山排十二長生，每段 30° */
fun buildCalcRing(sittingMountain: String, isMing: Boolean): List<RingSegment> {
    // Builds twelve 30° segments from the sitting mountain. buildShuikouRing and
    // buildShuikouAltRing call this with isMing true and false respectively. Any exception from
    // the calculation yields an empty list.
    return try {
        val result = ChangShengMountainCalc.calcFromSitting(sittingMountain, isMing)
        // Each auspiciousness value fixes color, label suffix, alpha and bold together. JI is
        // gold, suffixed ·吉, alpha 55 and bold. XIONG is coral, suffixed ·凶, alpha 35. PING is
        // grey, shows the bare stage name, alpha 20. The same mapping recurs in the other
        // twelve-stage builders.
        result.entries.map { entry ->
            val colorFg = when (entry.auspicious) {
                CshAus.JI -> goldColor
                CshAus.XIONG -> coralColor
                CshAus.PING -> greyColor
            }
            val label = when (entry.auspicious) {
                CshAus.JI -> "${entry.stageName}·吉"
                CshAus.XIONG -> "${entry.stageName}·凶"
                CshAus.PING -> entry.stageName
            }
            val alpha = when (entry.auspicious) {
                CshAus.JI -> 55
                CshAus.XIONG -> 35
                CshAus.PING -> 20
            }
            // The start angle comes from the calculator's entry, not from a sector table, so ring
            // placement depends entirely on ChangShengMountainCalc.
            RingSegment(
                label = label,
                startDeg = entry.startDeg,
                spanDeg = 30.0,
                color = colorFg,
                bgAlpha = alpha,
                isBold = entry.auspicious == CshAus.JI
            )
        }
    } catch (e: Exception) { emptyList() }
}

/**
 * Builds one 45° segment per gua in BAGUA_LIST order. Each segment starts 22.5° before the gua's
 * center so it is centered on that gua, and the star is looked up by the gua's luoshuNumber.
 */
fun buildSittingWaterRing(sittingMountain: String): List<RingSegment> {
    return try {
        val result = AuxStarCalculator.buildAuxStarResult(sittingMountain)
        LuopanData.BAGUA_LIST.map { gua ->
            val entry = result.starEntries[gua.luoshuNumber]
            // A gua with no entry counts as not auspicious and has an empty star name, so its
            // label reads "·凶水".
            val lucky = entry?.isAuspicious == true
            val fg  = if (lucky) goldColor else coralColor
            val lbl = if (lucky) "吉水" else "凶水"
            val starName = entry?.starName ?: ""
            RingSegment(
                label    = "$starName·$lbl",
                startDeg = gua.centerDeg - 22.5,
                spanDeg = 45.0,
                color       = fg,
                bgAlpha    = if (lucky) 55 else 35,
                isBold     = lucky
            )
        }
    } catch (e: Exception) { emptyList() }
}

/** 輔星飛佈 — 24 山各取星名首字 */
fun buildAuxStarRing(offset: Double, startMountain: String): List<RingSegment> {
    // A blank mountain returns before any analysis is run.
    if (startMountain.isBlank()) return emptyList()
    return try {
        val analysis = ZuoXiangAnalyzer.analyzeFacing(offset, startMountain)
        // The names 左辅 and 右弼 are shortened to their second character. Any other name is shortened
        // to its first character, and an empty name stays empty.
        fun firstChar(s: String) = when (s) {
            "左辅" -> "辅"; "右弼" -> "弼"; else -> s.firstOrNull()?.toString() ?: ""
        }
        analysis.entries.mapNotNull { entry ->
            val mountain = LuopanData.findMountain(entry.mountain) ?: return@mapNotNull null
            val star = entry.nineStar
            val good = star.isAuspicious
            val label = firstChar(star.name)
            RingSegment(label, mountain.centerDeg - 7.5, 15.0,
                if (good) goldColor else coralColor,
                when {
                    // Alpha follows the star's level rather than its good/bad flag: 2 or more
                    // gives 60, 1 gives 50, -1 gives 35, -2 or less gives 45, and 0 gives 30. So a
                    // level -3 star is filled more strongly than a level -1 star. Color and bold
                    // still follow isAuspicious.
                    star.auspiciousLevel >= 2 -> 60
                    star.auspiciousLevel == 1 -> 50
                    star.auspiciousLevel == -1 -> 35
                    star.auspiciousLevel <= -2 -> 45
                    else -> 30
                }, good)
        }
    } catch (e: Exception) { emptyList() }
}

/** 長生向環 — 按向山排十二長生 */
fun buildChangShengRing(
    facingMountain: String,
    source: WuxingSource,
    forFacing: Boolean
): List<RingSegment> {
    return try {
        // The third argument is always true here. source and forFacing come from the caller, and
        // buildRingItems passes WuxingSource.SIDA_JU on every call.
        val result = ChangShengMountainCalc.calcChangSheng(
            facingMountain, source, true, forFacing)
        result.entries.map { entry ->
            val colorFg = when (entry.auspicious) {
                CshAus.JI -> goldColor
                CshAus.XIONG -> coralColor
                CshAus.PING -> greyColor
            }
            val label = when (entry.auspicious) {
                CshAus.JI -> "${entry.stageName}·吉"
                CshAus.XIONG -> "${entry.stageName}·凶"
                CshAus.PING -> entry.stageName
            }
            val alpha = when (entry.auspicious) {
                CshAus.JI -> 55
                CshAus.XIONG -> 35
                CshAus.PING -> 20
            }
            RingSegment(
                label = label,
                startDeg = entry.startDeg,
                spanDeg = 30.0,
                color = colorFg,
                bgAlpha = alpha,
                isBold = entry.auspicious == CshAus.JI
            )
        }
    } catch (e: Exception) { emptyList() }
}

/** 按五行排十二長生 */
fun buildElementRing(element: Element): List<RingSegment> {
    return try {
        // The stages are computed straight from the element, with no mountain lookup.
        // buildSanheRing reaches this after choosing an element.
        val result = ChangShengMountainCalc.calcByElement(element)
        result.entries.map { entry ->
            val colorFg = when (entry.auspicious) {
                CshAus.JI -> goldColor
                CshAus.XIONG -> coralColor
                CshAus.PING -> greyColor
            }
            val label = when (entry.auspicious) {
                CshAus.JI -> "${entry.stageName}·吉"
                CshAus.XIONG -> "${entry.stageName}·凶"
                CshAus.PING -> entry.stageName
            }
            val alpha = when (entry.auspicious) {
                CshAus.JI -> 55
                CshAus.XIONG -> 35
                CshAus.PING -> 20
            }
            RingSegment(
                label = label,
                startDeg = entry.startDeg,
                spanDeg = 30.0,
                color = colorFg,
                bgAlpha = alpha,
                isBold = entry.auspicious == CshAus.JI
            )
        }
    } catch (e: Exception) { emptyList() }
}

fun buildSanheRing(facingMountain: String): List<RingSegment> {
    return try {
        // An unknown facing mountain yields an empty ring.
        val facingMt = LuopanData.findMountain(facingMountain) ?: return emptyList()
        val facingDeg = facingMt.centerDeg

        // 取與向度距離最近的基準度 (30/120/210/300)
        val curatedAngles = listOf(
            30.0  to Element.METAL,
            120.0 to Element.WATER,
            210.0 to Element.WOOD,
            300.0 to Element.FIRE
        )
        // The sort key is circular distance × 1000 plus the forward difference. The forward
        // difference is always below 360, so it only breaks ties. Facing 100° gives keys 70290,
        // 20020, 110110 and 160200, so WATER wins. Facing 75° is 45° from both 30 and 120, with
        // keys 45315 and 45045, so the tie goes to 120, the base reached by going up in degrees.
        val best = curatedAngles.minByOrNull { (deg, _) ->
            val diff = ((deg - facingDeg) + 360) % 360
            (if (diff > 180) 360 - diff else diff) * 1000 + diff
        }?.second ?: return emptyList()

        buildElementRing(best)
    } catch (e: Exception) { emptyList() }
}

/** 陰陽向水 — 段名不加吉凶後綴 */
fun buildFacingReverseRing(facingMountain: String): List<RingSegment> {
    return try {
        // This uses the same colors, alpha and bold as the other twelve-stage rings, but even JI
        // and XIONG segments show only the bare stage name.
        val result = ChangShengMountainCalc.calcFromFacing(facingMountain)
        result.entries.map { entry ->
            val colorFg = when (entry.auspicious) {
                CshAus.JI -> goldColor
                CshAus.XIONG -> coralColor
                CshAus.PING -> greyColor
            }
            RingSegment(
                label = entry.stageName,
                startDeg = entry.startDeg,
                spanDeg = 30.0,
                color = colorFg,
                bgAlpha = when (entry.auspicious) {
                    CshAus.JI -> 55
                    CshAus.XIONG -> 35
                    CshAus.PING -> 20
                },
                isBold = entry.auspicious == CshAus.JI
            )
        }
    } catch (e: Exception) { emptyList() }
}

/** 長生正旺 — 陽山順排、陰山逆排十二長生到地支 */
fun buildChangShengZhengRing(facingMountain: String): List<RingSegment> {
    return try {
        // The facing sector is the first SHUANGSHAN sector whose name contains the facing mountain
        // as a substring. If none matches, the ring is empty.
        val sectors = RingBuilder.SHUANGSHAN
        // Find which sector the facing mountain belongs to
        val sector = sectors.find { it.name.contains(facingMountain) }
            ?: return emptyList()
        // The first character of the sector name is looked up as a mountain. Its yin flag sets the
        // direction: yang runs forward through the branches and yin runs backward.
        val todiz = LuopanData.findMountain(sector.name.first().toString()) ?: return emptyList()
        val forward = !todiz.yin
        // The starting branch depends on the sector's element. EARTH shares 寅 with FIRE.
        val todiz4Idx = when (sector.element) {
            LuopanData.Element.WATER -> "申"
            LuopanData.Element.WOOD  -> "亥"
            LuopanData.Element.FIRE  -> "寅"
            LuopanData.Element.METAL -> "巳"
            LuopanData.Element.EARTH -> "寅"
        }
        val dizhiList = listOf("子","丑","寅","卯","辰","巳","午","未","申","酉","戌","亥")
        var baseIdx = dizhiList.indexOf(todiz4Idx)
        // A yin sector moves the start 7 places on. For WATER, 申 is index 8 going forward, while a
        // yin water sector starts at (8 + 7) % 12 = 3, which is 卯.
        if (todiz.yin) baseIdx = (baseIdx + 7) % 12

        val cycle = ChangShengMountainCalc.stageNames
        val jiList = ChangShengMountainCalc.auspiciousStages
        val xiongList = ChangShengMountainCalc.inauspiciousStages

        // Stage i lands on branch (i + baseIdx) % 12 going forward, or (baseIdx − i + 120) % 12
        // going backward. The +120 keeps the left side non-negative while i is below 120. With
        // base 8 forward, stage 4 lands on index 0, 子. With base 3 backward, stage 4 lands on
        // index 11, 亥.
        cycle.mapIndexed { i, stg ->
            val dizhi = if (forward) dizhiList[(i + baseIdx) % 12]
                        else dizhiList[(baseIdx - i + 120) % 12]
            // A branch with no matching sector falls back to a start angle of 0.0.
            val targetSector = sectors.find { it.dizhi == dizhi }
            // Classification comes from the calculator's stage lists. A stage in both lists counts
            // as JI because that check runs first.
            val aus = when {
                stg in jiList -> CshAus.JI
                stg in xiongList -> CshAus.XIONG
                else -> CshAus.PING
            }
            val label = when (aus) {
                CshAus.JI -> "$stg·吉"
                CshAus.XIONG -> "$stg·凶"
                CshAus.PING -> stg
            }
            RingSegment(
                label = label,
                startDeg = targetSector?.startDeg ?: 0.0,
                spanDeg = 30.0,
                color = when (aus) {
                    CshAus.JI -> goldColor
                    CshAus.XIONG -> coralColor
                    CshAus.PING -> greyColor
                },
                bgAlpha = when (aus) {
                    CshAus.JI -> 55
                    CshAus.XIONG -> 35
                    CshAus.PING -> 20
                },
                isBold = aus == CshAus.JI
            )
        }
    } catch (e: Exception) { emptyList() }
}

/** 大遊年 — 按坐山排八卦星 */
fun buildDayounianRing(sittingMountain: String): List<RingSegment> {
    return try {
        if (sittingMountain.isBlank()) return emptyList()
        val analysis = ZuoXiangAnalyzer.analyzeSitting(sittingMountain)
        // The lambda never returns null, so every gua yields a segment. A missing entry has level
        // 0, which gives a coral segment labelled "·".
        LuopanData.BAGUA_LIST.mapNotNull { gua ->
            val entry = analysis.entries[gua.luoshuNumber]
            // Only positive levels count as good, so level 0 is drawn coral like the negative
            // levels.
            val yearOk = (entry?.yearStar?.auspiciousLevel ?: 0) > 0
            RingSegment(
                label    = "${entry?.yearStar?.name ?: ""}·${auspiciousLabel(entry?.yearStar?.auspiciousLevel ?: 0)}",
                startDeg = gua.centerDeg - 22.5,
                spanDeg = 45.0,
                color       = if (yearOk) goldColor else coralColor,
                bgAlpha    = if (yearOk) 60 else 40,
                isBold     = yearOk
            )
        }
    } catch (e: Exception) { emptyList() }
}

/** 龍轉 — 24 山各取星名首字 */
fun buildDragonRotaryRing(sittingMountain: String): List<RingSegment> {
    return try {
        if (sittingMountain.isBlank()) return emptyList()
        val analysis = SittingMountainCalc.calculate(sittingMountain)
        fun firstChar(s: String) = when (s) {
            "左辅" -> "辅"; "右弼" -> "弼"; else -> s.firstOrNull()?.toString() ?: ""
        }
        analysis.entries.mapNotNull { entry ->
            val mountain = LuopanData.findMountain(entry.mountain) ?: return@mapNotNull null
            val star = entry.nineStar
            val good = star.isAuspicious
            val label = firstChar(star.name)
            RingSegment(label, mountain.centerDeg - 7.5, 15.0,
                if (good) goldColor else coralColor,
                when {
                    star.auspiciousLevel >= 2 -> 60
                    star.auspiciousLevel == 1 -> 50
                    star.auspiciousLevel == -1 -> 35
                    star.auspiciousLevel <= -2 -> 45
                    else -> 30
                }, good)
        }
    } catch (e: Exception) { emptyList() }
}

/** 八宅命 — 按出生年與性別 */
fun buildEightMansionsRing(sittingMountain: String, params: Map<String, Any?>): List<RingSegment> {
    return try {
        // A missing or non-numeric birthYear falls back to 1990, and a missing isMale falls back
        // to true, so this ring is always drawn. buildSandWaterRing instead returns nothing when
        // either value is absent.
        val birthYear = (params["birthYear"] as? Number)?.toInt() ?: 1990
        val isMale    = params["isMale"] as? Boolean ?: true
        val result    = EightMansionsCalculator.createResult(birthYear, sittingMountain, isMale)
        // If no house stars are calculated, the ring is empty.
        val houseStars = result.houseStars ?: return emptyList()
        LuopanData.BAGUA_LIST.map { gua ->
            val star = houseStars[gua.luoshuNumber]
            val lvl  = star?.yearStar?.auspiciousLevel ?: 0
            val isMingOk = lvl > 0
            RingSegment(
                label    = "${star?.yearStar?.name ?: ""}·${auspiciousLabel(lvl)}",
                startDeg = gua.centerDeg - 22.5,
                spanDeg = 45.0,
                color       = if (isMingOk) goldColor else coralColor,
                bgAlpha    = if (isMingOk) 60 else 40,
                isBold     = isMingOk
            )
        }
    } catch (e: Exception) { emptyList() }
}

/** 八宅宅 — 按坐山 */
fun buildEightMansionsZhaiRing(sittingMountain: String): List<RingSegment> {
    return try {
        if (sittingMountain.isBlank()) return emptyList()
        // Unlike buildEightMansionsRing, this version needs only the sitting mountain and no birth
        // data.
        val houseStars = EightMansionsCalculator.houseStarsFor(sittingMountain)
        LuopanData.BAGUA_LIST.map { gua ->
            val star = houseStars[gua.luoshuNumber]
            val lvl  = star?.yearStar?.auspiciousLevel ?: 0
            val ok   = lvl > 0
            RingSegment(
                label    = "${star?.yearStar?.name ?: ""}·${auspiciousLabel(lvl)}",
                startDeg = gua.centerDeg - 22.5,
                spanDeg = 45.0,
                color       = if (ok) goldColor else coralColor,
                bgAlpha    = if (ok) 60 else 40,
                isBold     = ok
            )
        }
    } catch (e: Exception) { emptyList() }
}

/** 星環 — 以山星生成 8 分環 */
fun buildStarRing(mountainName: String): List<RingSegment> {
    return try {
        // A gua with no palace star gets a coral segment labelled "·", because a missing star is
        // not auspicious and its level is treated as 0.
        val result = NineStarCalc.calculate(mountainName)
        LuopanData.BAGUA_LIST.map { gua ->
            val star = result.palaceStars[gua.luoshuNumber]
            val lucky = star?.isAuspicious == true
            RingSegment(
                label    = "${star?.name ?: ""}·${auspiciousLabel(star?.auspiciousLevel ?: 0)}",
                startDeg = gua.centerDeg - 22.5,
                spanDeg = 45.0,
                color       = if (lucky) goldColor else coralColor,
                bgAlpha    = if (lucky) 60 else 40,
                isBold     = lucky
            )
        }
    } catch (e: Exception) { emptyList() }
}

/** 龍水象法輔助環 — 在 24 山上標出向、龍、峰、去水 */
fun buildLongShuiXiangfaAuxRing(facingMountain: String): ArrayList<RingSegment> {
    // This builder has no try block, so exceptions from buildPlan propagate to buildRingItems'
    // caller. A null plan leaves all 24 cells blank.
    val plan = DirectionCalc.buildPlan(facingMountain)
    val facingBg = Color.parseColor("#FFD700")
    val dragonBg = Color.parseColor("#42A5F5")
    val peakBg   = Color.parseColor("#AB47BC")
    val waterBg  = Color.parseColor("#EF5350")
    val facingFg = Color.parseColor("#5D4037")
    // Markers are keyed by mountain name. If two plan cells name the same mountain, the later put
    // wins, in the order 向, 龙, 峰, 去水. So if longCell equals fengCell, that mountain shows 峰.
    val markers = LinkedHashMap<String, CellUi>()
    if (plan != null) {
        // Each CellUi holds label, foreground, background and alpha, as read below. A foreground
        // of -1 is opaque white as an Android color int.
        markers[plan.facingMountain] = CellUi("向", facingFg, facingBg, 200)
        markers[plan.longCell] = CellUi("龙", -1, dragonBg, 180)
        markers[plan.fengCell] = CellUi("峰", -1, peakBg, 180)
        markers[plan.quShuiCell] = CellUi("去水", -1, waterBg, 180)
    }
    val emptyColor = Color.parseColor("#546E7A")
    // Builds one 15° segment per mountain, centered on it. Unmarked mountains get an empty label,
    // alpha 30 and no background color. Marked mountains are bold and carry their own background
    // color.
    return LuopanData.MOUNTAINS.mapTo(ArrayList()) { mountain ->
        val marker = markers[mountain.name]
        if (marker == null) {
            RingSegment(label = "", startDeg = mountain.centerDeg - 7.5, spanDeg = 15.0,
                color = emptyColor, bgAlpha = 30, isBold = false)
        } else {
            RingSegment(label = marker.label, startDeg = mountain.centerDeg - 7.5, spanDeg = 15.0,
                color = marker.fg, bgAlpha = marker.alpha, isBold = true, bgColor = marker.bg)
        }
    }
}

/** 玄空環 */
fun buildXuanKongRing(facingMountain: String, params: Map<String, Any?>): List<RingSegment> {
    return try {
        // The period defaults to 9 when it is missing or not a number.
        val period = (params["period"] as? Number)?.toInt() ?: 9
        val result = PeriodCalc.calculate(period, facingMountain)
        LuopanData.BAGUA_LIST.map { gua ->
            val cell = result.palaces[gua.luoshuNumber]
            // A palace is lucky when its mountain star or its facing star equals the period. With
            // period 9, a cell whose facing star is 9 is gold with alpha 55, while a matching
            // period star alone does not count.
            val lucky = cell != null && (cell.mountainStar == period || cell.facingStar == period)
            RingSegment(
                label    = cell?.let { "${it.mountainStar} ${it.periodStar} ${it.facingStar}" } ?: "",
                startDeg = gua.centerDeg - 22.5,
                spanDeg = 45.0,
                color       = if (lucky) goldColor else greyColor,
                bgAlpha    = if (lucky) 55 else 25,
                isBold     = lucky
            )
        }
    } catch (e: Exception) { emptyList() }
}

/** 四大水口（坐一） */
fun buildShuikouRing(sittingMountain: String): List<RingSegment> {
    return buildCalcRing(sittingMountain, true)
}

/** 四大水口（坐二） */
fun buildShuikouAltRing(sittingMountain: String): List<RingSegment> {
    return buildCalcRing(sittingMountain, false)
}

/** 四大象法環 — 陰/陽派共用 */
fun buildSidaXiangfaRing(facingMountain: String, juType: SidaJuType): List<RingSegment> {
    return try {
        // XiangfaCalculator has its own auspiciousness enum, but it is mapped to the same colors,
        // suffixes and alphas as the twelve-stage rings.
        val result = XiangfaCalculator.buildXiangfa(facingMountain, juType)
        result.entries.map { entry ->
            val colorFg = when (entry.auspicious) {
                SidaAus.JI   -> goldColor
                SidaAus.XIONG -> coralColor
                SidaAus.PING -> greyColor
            }
            val label = when (entry.auspicious) {
                SidaAus.JI   -> "${entry.stageName}·吉"
                SidaAus.XIONG -> "${entry.stageName}·凶"
                SidaAus.PING -> entry.stageName
            }
            RingSegment(
                label = label,
                startDeg = entry.startDeg,
                spanDeg = 30.0,
                color = colorFg,
                bgAlpha = when (entry.auspicious) {
                    SidaAus.JI   -> 55
                    SidaAus.XIONG -> 35
                    SidaAus.PING -> 20
                },
                isBold = entry.auspicious == SidaAus.JI
            )
        }
    } catch (e: Exception) { emptyList() }
}

// ═══════════════════════════════════════════════
//  四象水法環
// ═══════════════════════════════════════════════

/**
 * 構建水法環 — 按十二地支區段標出水口與各象位。
 */
fun buildWaterXiangfaRing(
    facingMountain: String,
    waterStartDeg: Double,
    juType: SidaXiangfaWaterCalc.JuType
): java.util.ArrayList<RingSegment> {
    // This builder has no try block, so lookup failures propagate. It is not reached from
    // buildRingItems, where the water keys return empty lists.
    val ent = WaterMouthTable.findWaterMouth(facingMountain, waterStartDeg, juType)
    val sectors = RingBuilder.SHUANGSHAN
    // Sectors that get no cell show a placeholder arrow with alpha 0. Its direction depends on
    // whether juType is YANG.
    val unknownLabel = if (juType == SidaXiangfaWaterCalc.JuType.YANG) "◁━━" else "━━▷"

    val sitGreen     = Color.parseColor("#42A5F5")
    val sitReverse   = Color.parseColor("#FFD700")
    val guiRenSheng  = Color.parseColor("#AB47BC")
    val guiRenFan    = Color.parseColor("#FF9800")

    // If no water mouth is found, all twelve sectors show the placeholder.
    if (ent == null) {
        return java.util.ArrayList(sectors.map { sec ->
            RingSegment(label = unknownLabel, startDeg = sec.startDeg, spanDeg = 30.0,
                color = -1, bgAlpha = 0, isBold = false)
        })
    }

    val cells = LinkedHashMap<String, BoldCellUi>()
    val xList = ent.xiangList
    // The mouth sector is chosen by the mouth type's ordinal. Ordinals 0 and 1 strip a trailing 出水
    // from the mouth text. Ordinal 2 takes the sector of the first xiang whose name contains 胎,
    // and if there is none, no mouth cell is added.
    val mouthKey: String? = when (ent.waterMouthType.ordinal) {
        0 -> ent.waterMouthText.removeSuffix("出水")
        1 -> ent.waterMouthText.removeSuffix("出水")
        2 -> xList.find { it.xiangName.contains("胎") }?.shuangshan
        else -> throw NoWhenBranchMatchedException()
    }
    if (mouthKey != null) {
        // If a 胎 xiang sits on the mouth sector, the mouth cell shows both labels on two lines.
        val isSpecialFang = xList.any { it.xiangName.contains("胎") && it.shuangshan == mouthKey }
        cells[mouthKey] = if (isSpecialFang) {
            BoldCellUi("出水\n胎向", -1, sitGreen, 180)
        } else {
            BoldCellUi("出水", -1, sitGreen, 180)
        }
    }
    // The mouth cell is inserted first, so this loop never overwrites it. Among the xiangs, the
    // first listed one for a sector wins, and unlisted ones are skipped.
    for (xiang in xList) {
        if (!xiang.isListedOnRing) continue
        if (cells.containsKey(xiang.shuangshan)) continue
        val nm = xiang.xiangName
        // The order of checks matters. 正养 is tested before 胎, so a name containing both gets the
        // purple background. 胎 is tested before the 正生/正旺 group.
        val (fg, bg) = when {
            nm.contains("正养") -> Pair(-1, guiRenSheng)
            nm.contains("胎") -> Pair(-1, guiRenFan)
            nm.contains("正生") || nm.contains("正旺")
                || nm.contains("自生") || nm.contains("自旺")
                || nm.contains("旺向") -> Pair(Color.parseColor("#5D4037"), sitReverse)
            else -> Pair(-1, sitGreen)
        }
        cells[xiang.shuangshan] = BoldCellUi(nm, fg, bg, 200)
    }

    // Cells are matched to sectors by exact name here, whereas other builders match sectors by
    // substring.
    return java.util.ArrayList(sectors.map { sec ->
        val cell = cells[sec.name]
        if (cell == null) {
            RingSegment(label = unknownLabel, startDeg = sec.startDeg, spanDeg = 30.0,
                color = -1, bgAlpha = 0, isBold = false)
        } else {
            RingSegment(label = cell.label, startDeg = sec.startDeg, spanDeg = 30.0,
                color = cell.fg, bgAlpha = cell.alpha, isBold = cell.bold, bgColor = cell.bg)
        }
    })
}

fun buildWuxingLiuqinRing(facingMountain: String): List<RingSegment> {
    return try {
        val sectors = RingBuilder.SHUANGSHAN
        // ci is the index of the first sector whose name contains the facing mountain. If there is
        // none, the ring is empty.
        val ci = sectors.indexOfFirst { it.name.contains(facingMountain) }
        if (ci < 0) return emptyList()
        var zc = sectors[ci].element
        // Because EARTH is replaced by FIRE before the relation tables, an earth-facing sector
        // gets the same ring as a fire-facing one.
        if (zc == Element.EARTH) zc = Element.FIRE  // 土按火論
        val guan = when (zc) {
            Element.WATER -> Element.FIRE
            Element.WOOD  -> Element.METAL
            Element.FIRE  -> Element.WATER
            Element.METAL -> Element.FIRE
            Element.EARTH -> Element.WOOD
        }
        val yin = when (zc) {
            Element.WATER -> Element.METAL
            Element.WOOD  -> Element.WATER
            Element.FIRE  -> Element.WOOD
            Element.METAL -> Element.FIRE
            Element.EARTH -> Element.FIRE
        }
        val shi = when (zc) {
            Element.WATER -> Element.WOOD
            Element.WOOD  -> Element.FIRE
            Element.FIRE  -> Element.FIRE
            Element.METAL -> Element.WATER
            Element.EARTH -> Element.FIRE
        }
        // The ARGB literals exceed Int.MAX_VALUE as Long values, so toInt() reinterprets them as
        // the signed ints Android color APIs use.
        val colorOf: (Element) -> Int = { when(it){
            Element.WATER -> 0xFF1565C0.toInt(); Element.WOOD -> 0xFF2E7D32.toInt()
            Element.FIRE -> 0xFFC62828.toInt(); Element.METAL -> 0xFFE6B800.toInt()
            Element.EARTH -> 0xFF6D4C41.toInt() } }
        sectors.mapIndexed { i, sec ->
            val pairs: Pair<Element, String> = when (((i - ci) + 12) % 12) {
                0, 10, 11 -> Pair(guan, "官")
                1, 2, 3   -> Pair(yin, "印")
                4, 5, 6   -> Pair(zc, "比")
                7, 8, 9   -> Pair(shi, "食")
                else      -> Pair(guan, "官")
            }
            // Only the element reaches the segment, as its label and color.
            val el = pairs.first
            RingSegment(
                label    = el.label,
                startDeg = sec.startDeg,
                spanDeg = 30.0,
                color       = colorOf(el),
                bgAlpha    = 35,
                isBold     = false
            )
        }
    } catch (e: Exception) { emptyList() }
}

/** 玄空翻卦 — 24 山各取星名首字 */
fun buildXuanKongFanRing(startMountain: String): List<RingSegment> {
    if (startMountain.isBlank()) return emptyList()
    return try {
        // The layout, star shortening and alpha scale are the same as in buildAuxStarRing; only
        // the analysis call differs.
        val dispatchC = ZuoXiangAnalyzer.analyzeAlternate(startMountain).entries
        fun firstChar(s: String) = when (s) {
            "左辅" -> "辅"; "右弼" -> "弼"; else -> s.firstOrNull()?.toString() ?: ""
        }
        dispatchC.mapNotNull { entry ->
            val mountain = LuopanData.findMountain(entry.mountain) ?: return@mapNotNull null
            val star = entry.nineStar
            val good = star.isAuspicious
            RingSegment(firstChar(star.name), mountain.centerDeg - 7.5, 15.0,
                if (good) goldColor else coralColor,
                when {
                    star.auspiciousLevel >= 2 -> 60
                    star.auspiciousLevel == 1 -> 50
                    star.auspiciousLevel == -1 -> 35
                    star.auspiciousLevel <= -2 -> 45
                    else -> 30
                }, good)
        }
    } catch (e: Exception) { emptyList() }
}

/** 楊公翻卦 — 24 山各取星名首字 */
fun buildYangGongRing(offset: Double, startMountain: String): List<RingSegment> {
    if (startMountain.isBlank()) return emptyList()
    return try {
        // The offset comes from buildRingItems: params["offsetDeg"] if it is numeric, otherwise
        // the ring's own offsetDeg.
        val analysis = ZuoXiangAnalyzer.analyzeWithOffset(offset, startMountain)
        fun firstChar(s: String) = when (s) {
            "左辅" -> "辅"; "右弼" -> "弼"; else -> s.firstOrNull()?.toString() ?: ""
        }
        analysis.entries.mapNotNull { entry ->
            val mountain = LuopanData.findMountain(entry.mountain) ?: return@mapNotNull null
            val star = entry.nineStar
            val good = star.isAuspicious
            RingSegment(firstChar(star.name),
                mountain.centerDeg - 7.5, 15.0,
                if (good) goldColor else coralColor,
                when {
                    star.auspiciousLevel >= 2 -> 60
                    star.auspiciousLevel == 1 -> 50
                    star.auspiciousLevel == -1 -> 35
                    star.auspiciousLevel <= -2 -> 45
                    else -> 30
                }, good)
        }
    } catch (e: Exception) { emptyList() }
}

// ═══════════════════════════════════════════════
//  紫白飛星
// ═══════════════════════════════════════════════

/** 紫白飛星月環 — 按月份飛星，八方各 45° */
fun buildZibaiMonthRing(params: Map<String, Any?>): List<RingSegment> {
    return try {
        // A missing or non-numeric year falls back to ZibaiCalc.currentYear().
        val year = (params["year"] as? Number)?.toInt()
            ?: ZibaiCalc.currentYear()
        // The month is required. A non-number or a value outside 1..12 returns an empty list
        // before any calculation. Any Number is accepted, and toInt truncates, so 3.7 becomes 3.
        val month = params["month"] as? Number ?: return emptyList()
        val lunarMonth = month.toInt()
        if (lunarMonth !in 1..12) return emptyList()
        val result = ZibaiCalc.calculate(year, lunarMonth)
        // If no month palaces are calculated, the ring is empty.
        val palaces = result.monthPalaces ?: return emptyList()
        LuopanData.BAGUA_LIST.map { gua ->
            val palace = palaces[gua.luoshuNumber]
            // A missing palace looks up star 0 in StarCatalog. If there is no entry for 0, the
            // segment is coral with an empty label.
            val starInfo = StarCatalog.stars[palace?.star ?: 0]
            RingSegment(
                label = starInfo?.whiteBlackName?.toString() ?: "",
                startDeg = gua.centerDeg - 22.5,
                spanDeg = 45.0,
                color = if (starInfo?.auspicious == true) goldColor else coralColor,
                bgAlpha = if (starInfo?.auspicious == true) 50 else 35,
                isBold = false
            )
        }
    } catch (e: Exception) { emptyList() }
}

/** 紫白飛星年環 — 8 方位年星 */
fun buildZibaiYearRing(params: Map<String, Any?>): List<RingSegment> {
    return try {
        val year = (params["year"] as? Number)?.toInt()
            ?: ZibaiCalc.currentYear()
        // Compute year star from (year - 1864) mod 9, counting down from 1
        val base = (year - 1864).mod(9)
        val yearStar = if (base == 0) 1 else 10 - base
        val entries = with(ZibaiCalc) {
            flyStars(yearStar).toEntries() }
        // The result is built here from the locally computed year star rather than through
        // ZibaiCalc.calculate. Only the year, the year star and the flown entries are supplied.
        val result = ZibaiResult(year, yearStar, null, null, entries, null)
        LuopanData.BAGUA_LIST.map { gua ->
            val palace = result.yearPalaces[gua.luoshuNumber]
            val starInfo = StarCatalog.stars[palace?.star ?: 0]
            RingSegment(
                label = starInfo?.let { "${it.whiteBlackName}·${it.starName}" } ?: "",
                startDeg = gua.centerDeg - 22.5,
                spanDeg = 45.0,
                color = if (starInfo?.auspicious == true) goldColor else coralColor,
                bgAlpha = if (starInfo?.auspicious == true) 55 else 40,
                isBold = starInfo?.auspicious == true
            )
        }
    } catch (e: Exception) { emptyList() }
}

// ═══════════════════════════════════════════════
//  砂水環
// ═══════════════════════════════════════════════

/** 按命卦五行構建砂水環 */
fun buildSandWaterRing(params: Map<String, Any?>, isMing: Boolean): List<RingSegment> {
    return try {
        // Both birthYear and isMale are required here. Either one missing or of the wrong type
        // gives an empty ring rather than a default.
        val birthYear = (params["birthYear"] as? Number)?.toInt() ?: return emptyList()
        val isMale = (params["isMale"] as? Boolean) ?: return emptyList()
        // The ming gua number is turned into a gua, and that gua's element selects the verdicts.
        // SandShaCalc returns the finished segments directly.
        val gua = EightMansionsCalculator.findGuaByPalace(
            EightMansionsCalculator.minguaNumber(birthYear, isMale))
        SandShaCalc.buildVerdicts(gua.element, isMing)
    } catch (e: Exception) { emptyList() }
}

/** 按坐山五行構建砂水環 */
fun buildSandRing(sittingMountain: String, isMing: Boolean): List<RingSegment> {
    return try {
        // The sitting mountain's own element selects the verdicts. An unknown mountain gives an
        // empty ring.
        val mountain = LuopanData.findMountain(sittingMountain) ?: return emptyList()
        SandShaCalc.buildVerdicts(mountain.element, isMing)
    } catch (e: Exception) { emptyList() }
}
