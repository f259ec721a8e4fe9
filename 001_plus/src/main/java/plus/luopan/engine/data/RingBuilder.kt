/*
 * Turns a layer id into a flat list of RingSegment arcs for one ring of the compass; each arc
 * carries a label, start angle, span, color, background alpha and bold flag. buildRing is the
 * entry point. It stores the caller's theme in the shared palette field, picks a branch by id, and
 * clears palette again before returning. Each branch walks LuopanData.MOUNTAINS as 15-degree arcs,
 * LuopanData.BAGUA_LIST as 45-degree arcs, or the twelve local SHUANGSHAN sectors as 30-degree
 * arcs, turning names into labels through small lookup maps. Colors come from colorFor, which
 * prefers the theme and otherwise uses the five default constants.
 */
package plus.luopan.engine.data

import android.graphics.Color
import plus.luopan.renderer.PaipanTheme

/**
 * Data builder: maps layer IDs to flat lists of RingSegment.
 *
 * No Android canvas APIs — only graphics.Color.parseColor for defaults.
 */
object RingBuilder {

    // ── Wuxing default colors (used when no PaipanTheme is provided) ─────────────

    val WATER_COLOR = Color.parseColor("#42A5F5")
    /**
     * The five element defaults are parsed once, when the object is first initialized, and
     * colorFor returns them only when the theme supplies no color.
     */
    val WOOD_COLOR  = Color.parseColor("#66BB6A")
    val FIRE_COLOR  = Color.parseColor("#EF5350")
    val EARTH_COLOR = Color.parseColor("#A1887F")
    val METAL_COLOR = Color.parseColor("#B0BEC5")

    // ── Mountain → Trigram map (for sand_water_bazhai) ──────────────────────────

    val BRANCH_TO_TRIGRAM = mapOf(
        "壬" to "坎", "子" to "坎", "癸" to "坎",
        "丑" to "艮", "艮" to "艮", "寅" to "艮",
        "甲" to "震", "卯" to "震", "乙" to "震",
        "辰" to "巽", "巽" to "巽", "巳" to "巽",
        "丙" to "离", "午" to "离", "丁" to "离",
        "未" to "坤", "坤" to "坤", "申" to "坤",
        "庚" to "兑", "酉" to "兑", "辛" to "兑",
        "戌" to "乾", "乾" to "乾", "亥" to "乾"
    )

    // ── Shuangshan sector definitions ────────────────────────────────────────────

    val SHUANGSHAN = listOf(
        ShuangshanEntry("壬子", 337.5, "子", LuopanData.Element.WATER),
        ShuangshanEntry("癸丑", 7.5,   "丑", LuopanData.Element.METAL),
        ShuangshanEntry("艮寅", 37.5,  "寅", LuopanData.Element.FIRE),
        ShuangshanEntry("甲卯", 67.5,  "卯", LuopanData.Element.WOOD),
        ShuangshanEntry("乙辰", 97.5,  "辰", LuopanData.Element.WATER),
        ShuangshanEntry("巽巳", 127.5, "巳", LuopanData.Element.METAL),
        ShuangshanEntry("丙午", 157.5, "午", LuopanData.Element.FIRE),
        ShuangshanEntry("丁未", 187.5, "未", LuopanData.Element.WOOD),
        ShuangshanEntry("坤申", 217.5, "申", LuopanData.Element.WATER),
        ShuangshanEntry("庚酉", 247.5, "酉", LuopanData.Element.METAL),
        ShuangshanEntry("辛戌", 277.5, "戌", LuopanData.Element.FIRE),
        ShuangshanEntry("乾亥", 307.5, "亥", LuopanData.Element.WOOD)
    )

    // ── Shared helpers ───────────────────────────────────────────────────────────

    /**
     * 24 mountain ring: all 24 mountains, 15-degree arcs, colored by element.
     * Used by renpan_24, twenty_four, tianpan_24.
     */
    fun mountainRing(): List<RingSegment> = LuopanData.MOUNTAINS.map { m ->
        val color = colorFor(m.element, palette)
        // mountainRing takes no theme parameter and reads the palette field instead. Inside
        // buildRing it therefore uses that call's theme, while a direct call uses whatever palette
        // holds at the time, with null giving the defaults. Mountains in CARDINAL_BRANCHES or
        // GUA_CORNERS get a stronger background and bold text.
        val isKeyPos = m.name in LuopanData.CARDINAL_BRANCHES ||
                m.name in LuopanData.GUA_CORNERS
        // The arc is centered on the mountain: startDeg is centerDeg minus half the 15-degree
        // span. A mountain centered at 0 covers -7.5 to 7.5, so start angles may be negative.
        RingSegment(
            label = m.name,
            startDeg = m.centerDeg - 7.5,
            spanDeg = 15.0,
            color = color,
            bgAlpha = if (isKeyPos) 50 else 30,
            isBold = isKeyPos
        )
    }

    /**
     * Water flow arrows, one per shuangshan sector, 30-degree span each.
     * CW: ▶▶▶  CCW: ◀◀◀
     */
    // @layer: water_flow_cw, water_flow_ccw
    fun flowArrows(cw: Boolean): List<RingSegment> {
        // 3 arrow glyphs within the same 30-degree sector
        val label = if (cw) "▶▶▶" else "◀◀◀"
        // SHUANGSHAN start angles step by 30 from 337.5, so the twelve 30-degree arcs tile the
        // whole circle; the first runs from 337.5 across north to 7.5. bgAlpha 0 draws no fill,
        // leaving only the white arrow glyphs.
        return SHUANGSHAN.map { entry ->
            RingSegment(
                label = label,
                startDeg = entry.startDeg,
                spanDeg = 30.0,
                color = Color.WHITE,
                bgAlpha = 0,
                isBold = true
            )
        }
    }

    // ── Element → color (wuxing) ─────────────────────────────────────────────────

    fun colorFor(element: LuopanData.Element, theme: PaipanTheme?): Int =
        theme?.getElementColor(element) ?: when (element) {
            // The theme color wins. When theme is null, or getElementColor yields null, the elvis
            // falls through to this when. Because the when is used as an expression, it must cover
            // every Element value.
            LuopanData.Element.WATER  -> WATER_COLOR
            LuopanData.Element.WOOD   -> WOOD_COLOR
            LuopanData.Element.FIRE   -> FIRE_COLOR
            LuopanData.Element.EARTH  -> EARTH_COLOR
            LuopanData.Element.METAL  -> METAL_COLOR
        }

    // ── Main dispatch ─────────────────────────────────────────────────────────────

    var palette: PaipanTheme? = null

    /**
     * palette is set before the when so that helpers reading the field color with this call's
     * theme. The result is held in a local so palette can be cleared before returning.
     */
    fun buildRing(ringTypeId: String, theme: PaipanTheme?): List<RingSegment> {
        palette = theme
        // An unrecognized id reaches the else branch and yields an empty list, the same as
        // long_shui_aux, so a mistyped id produces no error, only an empty ring.
        val result = when (ringTypeId) {

            // @layer: shuangshan_wuxing
            "shuangshan_wuxing" -> SHUANGSHAN.map { entry ->
                RingSegment(
                    label = "${entry.name}(${entry.element.label})",
                    startDeg = entry.startDeg,
                    spanDeg = 30.0,
                    color = colorFor(entry.element, palette),
                    bgAlpha = 45,
                    isBold = true
                )
            }

            // @layer: tianpan_24
            "tianpan_24" -> mountainRing()

            // @layer: renpan_24
            "renpan_24" -> mountainRing()

            // @layer: bagua_luoshu
            "bagua_luoshu" -> {
                // numMap has no entry for 5, so a trigram whose luoshuNumber is 5 or unmapped
                // keeps its bare name with nothing appended.
                val numMap = mapOf(1 to "一", 2 to "二", 3 to "三", 4 to "四",
                    6 to "六", 7 to "七", 8 to "八", 9 to "九")
                LuopanData.BAGUA_LIST.map { t ->
                    val num = numMap[t.luoshuNumber] ?: ""
                    // Trigram arcs are 45 degrees wide and centered, so centerDeg 90 gives
                    // startDeg 67.5 and the arc ends at 112.5.
                    RingSegment(
                        label = "${t.name}${num}",
                        startDeg = t.centerDeg - 22.5,
                        spanDeg = 45.0,
                        color = colorFor(t.element, palette),
                        bgAlpha = 35,
                        isBold = true
                    )
                }
            }

            // @layer: bagua_nature
            "bagua_nature" -> {
                // A trigram name missing from natureMap still gets its colored arc, but with an
                // empty label.
                val natureMap = mapOf("坎" to "水", "艮" to "山", "震" to "雷", "巽" to "风",
                    "离" to "火", "坤" to "地", "兑" to "泽", "乾" to "天")
                LuopanData.BAGUA_LIST.map { t ->
                    RingSegment(
                        label = natureMap[t.name] ?: "",
                        startDeg = t.centerDeg - 22.5,
                        spanDeg = 45.0,
                        color = colorFor(t.element, palette),
                        bgAlpha = 30,
                        isBold = true
                    )
                }
            }

            // @layer: water_flow_cw
            "water_flow_cw" -> flowArrows(cw = true)

            // @layer: water_flow_ccw
            "water_flow_ccw" -> flowArrows(cw = false)

            // @layer: long_shui_aux — no ring segments
            "long_shui_aux" -> emptyList()

            // @layer: sanyuan_dragon
            "sanyuan_dragon" -> {
                // heavenPositions is tested first, then earthPositions, and every other mountain
                // falls to 人. These sets give 8 names 天 and 4 names 地; the rest get 人.
                val heavenPositions = setOf("子", "午", "卯", "酉", "乾", "坤", "艮", "巽")
                val earthPositions  = setOf("甲", "庚", "丙", "壬")
                LuopanData.MOUNTAINS.map { m ->
                    val (pinyin, color) = when {
                        // The three color ints in this layer are fixed and ignore the theme.
                        heavenPositions.contains(m.name) -> "天" to -0x8FBD
                        earthPositions.contains(m.name)  -> "地" to -0x72919D
                        else                             -> "人" to -0xB03C09
                    }
                    RingSegment(
                        label = pinyin,
                        startDeg = m.centerDeg - 7.5,
                        spanDeg = 15.0,
                        color = color,
                        bgAlpha = 30,
                        isBold = false
                    )
                }
            }

            // @layer: twenty_four
            "twenty_four" -> mountainRing()

            // @layer: luoshu_number
            "luoshu_number" -> {
                // numberMap is keyed by trigram name, not by luoshuNumber. The fixed color and low
                // alpha of 15 make this ring independent of the theme.
                val numberMap = mapOf("坎" to "一", "坤" to "二", "震" to "三", "巽" to "四",
                    "乾" to "六", "兑" to "七", "艮" to "八", "离" to "九")
                LuopanData.BAGUA_LIST.map { t ->
                    RingSegment(
                        label = numberMap[t.name] ?: "",
                        startDeg = t.centerDeg - 22.5,
                        spanDeg = 45.0,
                        color = -0x333334,
                        bgAlpha = 15,
                        isBold = false
                    )
                }
            }

            // @layer: tianpan_jiuxing
            "tianpan_jiuxing" -> {
                // As with the other BAGUA_LIST layers, an unmapped trigram name yields an empty
                // label. The color here is a fixed int, not an element color.
                val nineStarMap = mapOf("坎" to "天任", "艮" to "天英", "震" to "开阳", "巽" to "从官",
                    "离" to "天烽", "坤" to "天禽", "兑" to "天辅", "乾" to "天心")
                LuopanData.BAGUA_LIST.map { t ->
                    RingSegment(
                        label = nineStarMap[t.name] ?: "",
                        startDeg = t.centerDeg - 22.5,
                        spanDeg = 45.0,
                        color = -0x2900,
                        bgAlpha = 25,
                        isBold = true
                    )
                }
            }

            // @layer: bagua
            "bagua" -> LuopanData.BAGUA_LIST.map { t ->
                RingSegment(
                    label = t.name,
                    startDeg = t.centerDeg - 22.5,
                    spanDeg = 45.0,
                    color = colorFor(t.element, palette),
                    bgAlpha = 35,
                    isBold = true
                )
            }

            // @layer: bagua_symbol
            "bagua_symbol" -> LuopanData.BAGUA_LIST.map { t ->
                RingSegment(
                    label = t.symbol,
                    startDeg = t.centerDeg - 22.5,
                    spanDeg = 45.0,
                    color = colorFor(t.element, palette),
                    bgAlpha = 20,
                    isBold = false
                )
            }

            // @layer: bagua_family
            "bagua_family" -> {
                // familyMap gives each of the eight trigram names one label, and the arc takes the
                // trigram's own element color.
                val familyMap = mapOf("坎" to "中男", "艮" to "少男", "震" to "长男", "巽" to "长女",
                    "离" to "中女", "坤" to "母", "兑" to "少女", "乾" to "父")
                LuopanData.BAGUA_LIST.map { t ->
                    RingSegment(
                        label = familyMap[t.name] ?: "",
                        startDeg = t.centerDeg - 22.5,
                        spanDeg = 45.0,
                        color = colorFor(t.element, palette),
                        bgAlpha = 25,
                        isBold = false
                    )
                }
            }

            // @layer: bagua_najia
            "bagua_najia" -> {
                // Show trigram for each mountain, colored by trigram element
                val najiaTrigram = mapOf(
                    "甲" to "乾", "壬" to "乾", "乙" to "坤", "癸" to "坤",
                    "丙" to "艮", "丁" to "兑", "庚" to "震", "辛" to "巽",
                    "艮" to "艮", "巽" to "巽", "坤" to "坤", "乾" to "乾",
                    "子" to "坎", "卯" to "震", "午" to "离", "酉" to "兑",
                    "寅" to "离", "戌" to "离", "申" to "坎", "辰" to "坎",
                    "亥" to "震", "未" to "震", "巳" to "兑", "丑" to "兑"
                )
                // Coloring is a two-step lookup, mountain to trigram through najiaTrigram and then
                // trigram to element here. For example, 甲 maps to 乾, then to METAL, and finally to
                // colorFor(METAL).
                val trigramElement = mapOf(
                    "坎" to LuopanData.Element.WATER, "艮" to LuopanData.Element.EARTH,
                    "震" to LuopanData.Element.WOOD, "巽" to LuopanData.Element.WOOD,
                    "离" to LuopanData.Element.FIRE, "坤" to LuopanData.Element.EARTH,
                    "兑" to LuopanData.Element.METAL, "乾" to LuopanData.Element.METAL
                )
                LuopanData.MOUNTAINS.map { m ->
                    val trigram = najiaTrigram[m.name] ?: ""
                    val element = trigramElement[trigram]
                    // A mountain name missing from najiaTrigram gives an empty trigram, then a
                    // null element, so the arc gets the fixed fallback color and an empty label.
                    val color = if (element != null) colorFor(element, palette) else -0x333334
                    RingSegment(
                        label = trigram,
                        startDeg = m.centerDeg - 7.5,
                        spanDeg = 15.0,
                        color = color,
                        bgAlpha = 35,
                        isBold = false
                    )
                }
            }

            // @layer: tianxing_24
            "tianxing_24" -> {
                // starMap gives one star name to each of the 24 stem, branch and corner names; the
                // mountain's position only decides where the star is drawn.
                val starMap = mapOf(
                    "壬" to "天辅", "子" to "天机", "癸" to "天官", "丑" to "天厨",
                    "艮" to "玉衡", "寅" to "卷舌", "甲" to "天贵", "卯" to "天冲",
                    "乙" to "天棓", "辰" to "贯索", "巽" to "天汉", "巳" to "南极",
                    "丙" to "天贼", "午" to "天马", "丁" to "司怪", "未" to "败阳",
                    "坤" to "天乙", "申" to "传送", "庚" to "天关", "酉" to "咸池",
                    "辛" to "太乙", "戌" to "天钺", "乾" to "华盖", "亥" to "劫煞"
                )
                // Twelve of the 24 star names are listed here, and membership alone decides the
                // highlighted style.
                val auspicious = setOf("天辅", "天官", "天贵", "天冲", "天汉", "南极",
                    "天马", "天乙", "天关", "天钺", "华盖", "玉衡")
                LuopanData.MOUNTAINS.map { m ->
                    val star = starMap[m.name] ?: ""
                    // A lucky star gets the bright fixed color, alpha 40 and bold. Any other star,
                    // including the empty label of an unmapped mountain, gets the dim color, alpha
                    // 20 and normal weight.
                    val lucky = auspicious.contains(star)
                    RingSegment(
                        label = star,
                        startDeg = m.centerDeg - 7.5,
                        spanDeg = 15.0,
                        color = if (lucky) -0x2900 else -0x666667,
                        bgAlpha = if (lucky) 40 else 20,
                        isBold = lucky
                    )
                }
            }

            // @layer: tiangan_dizhi
            "tiangan_dizhi" -> LuopanData.MOUNTAINS.map { m ->
                val label = when (m.mountainType) {
                    // The label shows only the category of the mountain, not its name.
                    LuopanData.MountainType.SI_WEI_GUA -> "卦"
                    LuopanData.MountainType.TIAN_GAN -> "干"
                    LuopanData.MountainType.DI_ZHI -> "支"
                }
                RingSegment(
                    label = label,
                    startDeg = m.centerDeg - 7.5,
                    spanDeg = 15.0,
                    color = colorFor(m.element, palette),
                    bgAlpha = when (m.mountainType) {
                        // Background strength falls from corner trigrams (70) to stems (45) to
                        // branches (30), and only corner trigrams are bold.
                        LuopanData.MountainType.SI_WEI_GUA -> 70
                        LuopanData.MountainType.TIAN_GAN -> 45
                        LuopanData.MountainType.DI_ZHI -> 30
                    },
                    isBold = m.mountainType == LuopanData.MountainType.SI_WEI_GUA
                )
            }

            // @layer: wuxing_label
            "wuxing_label" -> LuopanData.MOUNTAINS.map { m ->
                RingSegment(
                    label = m.element.label,
                    startDeg = m.centerDeg - 7.5,
                    spanDeg = 15.0,
                    color = colorFor(m.element, palette),
                    bgAlpha = 35,
                    isBold = false
                )
            }

            // @layer: wuxing_laigong
            "wuxing_laigong" -> LuopanData.MOUNTAINS.map { m ->
                val elem = elementOf(m.name)
                // This layer takes its element from elementOf(m.name) rather than m.element, so
                // label and color both follow that table. For example, 壬 gives FIRE whatever
                // element MOUNTAINS stores for it.
                RingSegment(
                    label = elem.label,
                    startDeg = m.centerDeg - 7.5,
                    spanDeg = 15.0,
                    color = colorFor(elem, palette),
                    bgAlpha = 35,
                    isBold = false
                )
            }

            // @layer: wuxing_mubu_ju
            "wuxing_mubu_ju" -> {
                // Index 3 is absent from juMap on purpose of the lookup below, where a missing key
                // falls back to FIRE.
                val juMap = mapOf(
                    0 to LuopanData.Element.METAL, 1 to LuopanData.Element.WATER,
                    2 to LuopanData.Element.WOOD
                )
                // segIdx counts entries because List.map visits SHUANGSHAN in order, so it matches
                // the entry's position from 0 to 11.
                var segIdx = 0
                // Tracing juNum: index 0 gives (0+11)%12 = 11, and 11/3 = 3, so FIRE. Indices 1–3
                // give 0–2, so 0 and METAL. Indices 4–6 give WATER, and 7–9 give WOOD. Indices 10
                // and 11 give 9 and 10, so 3 and FIRE. Each element therefore covers three
                // consecutive 30-degree sectors.
                SHUANGSHAN.map { entry ->
                    val juNum = ((segIdx + 11) % 12) / 3
                    // The increment must come after juNum is computed; moving it earlier would
                    // shift every group by one sector.
                    segIdx++
                    val element = juMap[juNum] ?: LuopanData.Element.FIRE
                    RingSegment(
                        label = element.label,
                        startDeg = entry.startDeg,
                        spanDeg = 30.0,
                        color = colorFor(element, palette),
                        bgAlpha = 35,
                        isBold = false
                    )
                }
            }

            // @layer: yin_yang
            "yin_yang" -> LuopanData.MOUNTAINS.map { m ->
                val isYin = m.yin
                // Yang mountains get the stronger background (35) and bold text, while yin
                // mountains get alpha 20 and normal weight. Both colors are fixed, not themed.
                RingSegment(
                    label = if (isYin) "阴" else "阳",
                    startDeg = m.centerDeg - 7.5,
                    spanDeg = 15.0,
                    color = if (isYin) -0x616162 else -0x1,
                    bgAlpha = if (isYin) 20 else 35,
                    isBold = !isYin
                )
            }

            // @layer: sand_water_bazhai
            "sand_water_bazhai" -> {
                // Trigram ↔ mountain mapping for water/sand determination
                val mountainToTrigram = BRANCH_TO_TRIGRAM
                // BRANCH_TO_TRIGRAM assigns three consecutive mountains to each trigram. With
                // these four water trigrams, the 12 mountains 丑艮寅, 丙午丁, 庚酉辛 and 戌乾亥 get 水, and the
                // other 12 get 砂.
                val waterTrigrams = setOf("艮", "离", "兑", "乾")
                // A mountain absent from BRANCH_TO_TRIGRAM defaults to 坤, which is not a water
                // trigram, so it is drawn as 砂.
                LuopanData.MOUNTAINS.map { m ->
                    val trigram = mountainToTrigram[m.name] ?: "坤"
                    val isWater = trigram in waterTrigrams
                    // Water arcs use the fixed WATER_COLOR default even when a theme is set,
                    // because colorFor is not called here.
                    RingSegment(
                        label = if (isWater) "水" else "砂",
                        startDeg = m.centerDeg - 7.5,
                        spanDeg = 15.0,
                        color = if (isWater) WATER_COLOR else -0x72919D,
                        bgAlpha = if (isWater) 45 else 40,
                        isBold = false
                    )
                }
            }

            else -> emptyList()
        }
        // Clearing palette means a later direct call to mountainRing or a similar helper falls
        // back to default colors instead of reusing this call's theme.
        palette = null  // reset
        return result
    }

    /**
     * elementOf sorts 24 names into groups of 8, 4, 4, 4 and 4. Any name not listed also yields
     * EARTH, the same result as the 丁乙癸辛 group, so an unknown name cannot be told apart from that
     * group.
     */
    fun elementOf(mountainName: String): LuopanData.Element = when (mountainName) {
        "丙", "午", "卯", "壬", "子", "庚", "甲", "酉" -> LuopanData.Element.FIRE
        "亥", "寅", "巳", "申"                          -> LuopanData.Element.WATER
        "丑", "戌", "未", "辰"                          -> LuopanData.Element.METAL
        "乾", "坤", "巽", "艮"                          -> LuopanData.Element.WOOD
        "丁", "乙", "癸", "辛"                          -> LuopanData.Element.EARTH
        else                                            -> LuopanData.Element.EARTH
    }
}
