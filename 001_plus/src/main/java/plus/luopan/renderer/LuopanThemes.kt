/*
 * Defines a fixed catalogue of compass-chart colour themes as PaipanTheme values and lets callers
 * pick one by id. Each theme writes its element palette and its result palette as tables from hex
 * string to key, and byColor flips every table into a map from key to parsed ARGB int. All of this
 * runs once, when LuopanThemes is first touched, so a bad hex literal would fail object
 * initialization rather than a later draw call. The themes list holds the five named themes
 * followed by ten inline extension themes, and findThemeById searches that list, falling back to
 * baseTheme. parseColorOrNull is a separate helper that parses a caller's hex string without
 * throwing.
 */
package plus.luopan.renderer

import android.graphics.Color
import plus.luopan.engine.data.LuopanData

/**
 * 集中式排盘主题定义
 *
 * 包含 1 个默认主题 + 4 个标准功能主题 + 10 个扩展主题 = 15 个主题。
 */
object LuopanThemes {

    // ═══════════════════════════════════════════════════
    // 默认主题 — 传统罗盘
    // ═══════════════════════════════════════════════════

    val baseTheme = PaipanTheme(
        id = "base",
        name = "传统罗盘",
        backgroundColor = Color.parseColor("#1A1208"),
        outerRimColor = Color.parseColor("#C9A84C"),
        primaryTextColor = Color.parseColor("#F5E6C8"),
        secondaryTextColor = Color.parseColor("#C9A84C"),
        dividerColor = Color.parseColor("#6B2020"),
        cardinalColor = Color.parseColor("#E53935"),
        centerColor = Color.parseColor("#0D0805"),
        needleColor = Color.parseColor("#E53935"),
        elementColors = mapOf(
            "#42A5F5" to LuopanData.Element.WATER,
            "#66BB6A" to LuopanData.Element.WOOD,
            "#EF5350" to LuopanData.Element.FIRE,
            "#A1887F" to LuopanData.Element.EARTH,
            "#B0BEC5" to LuopanData.Element.METAL
        ).byColor(),
        resultColorMap = emptyMap(),
        resultStyle = ResultStyle.SECTOR
    )

    // ═══════════════════════════════════════════════════
    // 4 个标准功能主题
    // ═══════════════════════════════════════════════════

    val nineStarTheme = PaipanTheme(
        id = "nine_star",
        name = "九星飞泊",
        backgroundColor = Color.parseColor("#0D1B2A"),
        outerRimColor = Color.parseColor("#4FC3F7"),
        primaryTextColor = Color.parseColor("#E1F5FE"),
        secondaryTextColor = Color.parseColor("#81D4FA"),
        dividerColor = Color.parseColor("#1A3A5C"),
        cardinalColor = Color.parseColor("#FFD54F"),
        centerColor = Color.parseColor("#060E18"),
        needleColor = Color.parseColor("#FFD54F"),
        elementColors = mapOf(
            "#29B6F6" to LuopanData.Element.WATER,
            "#69F0AE" to LuopanData.Element.WOOD,
            "#FF5252" to LuopanData.Element.FIRE,
            "#FFD740" to LuopanData.Element.EARTH,
            "#90CAF9" to LuopanData.Element.METAL
        ).byColor(),
        resultColorMap = mapOf(
            "#1B5E20" to "贪狼",
            "#2E7D32" to "巨门",
            "#E65100" to "禄存",
            "#BF360C" to "文曲",
            "#B71C1C" to "廉贞",
            "#006064" to "武曲",
            "#880E4F" to "破军",
            "#33691E" to "左辅",
            "#4A148C" to "右弼"
        ).byColor(),
        resultStyle = ResultStyle.GLOW_PALACE
    )

    /**
     * Uses SECTOR like baseTheme but, unlike it, fills resultColorMap with eight labels. The
     * source tables are keyed by hex string, so mapOf keeps only the last entry when two rows
     * share a hex, and the label that is dropped would get no colour after byColor. Each label in
     * one table therefore needs its own hex. Here all eight hexes differ, and byColor yields a map
     * of eight label → colour pairs, such as "生气" → the parsed #F4C842. That hex is also this
     * theme's outerRimColor.
     */
    val eightMansionsTheme = PaipanTheme(
        id = "eight_mansions",
        name = "八宅排盘",
        backgroundColor = Color.parseColor("#1C1208"),
        outerRimColor = Color.parseColor("#F4C842"),
        primaryTextColor = Color.parseColor("#FFF8E1"),
        secondaryTextColor = Color.parseColor("#FFECB3"),
        dividerColor = Color.parseColor("#5D4037"),
        cardinalColor = Color.parseColor("#FF8F00"),
        centerColor = Color.parseColor("#0E0904"),
        needleColor = Color.parseColor("#FF8F00"),
        elementColors = mapOf(
            "#42A5F5" to LuopanData.Element.WATER,
            "#66BB6A" to LuopanData.Element.WOOD,
            "#EF5350" to LuopanData.Element.FIRE,
            "#FFCA28" to LuopanData.Element.EARTH,
            "#CFD8DC" to LuopanData.Element.METAL
        ).byColor(),
        resultColorMap = mapOf(
            "#F4C842" to "生气",
            "#00838F" to "延年",
            "#43A047" to "天医",
            "#558B2F" to "伏位",
            "#8B0000" to "绝命",
            "#AD1457" to "五鬼",
            "#E64A19" to "六煞",
            "#BF360C" to "祸害"
        ).byColor(),
        resultStyle = ResultStyle.SECTOR
    )

    /**
     * Uses the same nine result labels as nineStarTheme but with its own hexes, and draws with
     * ResultStyle.ARROW. After byColor the result map is keyed by label, so the same label
     * resolves to a different colour depending on the active theme. For example, "贪狼" gives the
     * parsed #0288D1 here but #1B5E20 under nineStarTheme. A label that a theme's table leaves out
     * has no entry in that theme's map. Every extension theme in the list below passes emptyMap(),
     * so the same holds for all of its labels there.
     */
    val auxStarWaterTheme = PaipanTheme(
        id = "aux_star_water",
        name = "辅星水法",
        backgroundColor = Color.parseColor("#0A1F2E"),
        outerRimColor = Color.parseColor("#26C6DA"),
        primaryTextColor = Color.parseColor("#E0F7FA"),
        secondaryTextColor = Color.parseColor("#80DEEA"),
        dividerColor = Color.parseColor("#00695C"),
        cardinalColor = Color.parseColor("#00E5FF"),
        centerColor = Color.parseColor("#051018"),
        needleColor = Color.parseColor("#00E5FF"),
        elementColors = mapOf(
            "#00B0FF" to LuopanData.Element.WATER,
            "#69F0AE" to LuopanData.Element.WOOD,
            "#FF5252" to LuopanData.Element.FIRE,
            "#FFD740" to LuopanData.Element.EARTH,
            "#90A4AE" to LuopanData.Element.METAL
        ).byColor(),
        resultColorMap = mapOf(
            "#0288D1" to "贪狼",
            "#0097A7" to "巨门",
            "#BF360C" to "禄存",
            "#D84315" to "文曲",
            "#B71C1C" to "廉贞",
            "#006064" to "武曲",
            "#880E4F" to "破军",
            "#00695C" to "左辅",
            "#1A237E" to "右弼"
        ).byColor(),
        resultStyle = ResultStyle.ARROW
    )

    /**
     * Last of the separately named themes. It must stay above themes, because the properties of a
     * Kotlin object are initialized in textual order. If themes were moved above these vals,
     * listOf would read them before they were assigned and store nulls, even though the list is
     * typed as holding non-null PaipanTheme values. Its result table is built like
     * nineStarTheme's, with nine distinct hexes, and renders with ResultStyle.ICON_BADGE. Its WOOD
     * element colour #8BC34A is the same hex as its outerRimColor.
     */
    val dragonStarTheme = PaipanTheme(
        id = "dragon_star",
        name = "九星来龙",
        backgroundColor = Color.parseColor("#1A2010"),
        outerRimColor = Color.parseColor("#8BC34A"),
        primaryTextColor = Color.parseColor("#F1F8E9"),
        secondaryTextColor = Color.parseColor("#C5E1A5"),
        dividerColor = Color.parseColor("#33691E"),
        cardinalColor = Color.parseColor("#AEEA00"),
        centerColor = Color.parseColor("#0E1208"),
        needleColor = Color.parseColor("#AEEA00"),
        elementColors = mapOf(
            "#4FC3F7" to LuopanData.Element.WATER,
            "#8BC34A" to LuopanData.Element.WOOD,
            "#FF7043" to LuopanData.Element.FIRE,
            "#D7CCC8" to LuopanData.Element.EARTH,
            "#B0BEC5" to LuopanData.Element.METAL
        ).byColor(),
        resultColorMap = mapOf(
            "#2E7D32" to "贪狼",
            "#43A047" to "巨门",
            "#E65100" to "禄存",
            "#BF360C" to "文曲",
            "#B71C1C" to "廉贞",
            "#006064" to "武曲",
            "#880E4F" to "破军",
            "#558B2F" to "左辅",
            "#4527A0" to "右弼"
        ).byColor(),
        resultStyle = ResultStyle.ICON_BADGE
    )

    // ═══════════════════════════════════════════════════
    // 完整主题列表
    // ═══════════════════════════════════════════════════

    val themes: List<PaipanTheme> = listOf(
        // 默认主题
        baseTheme,
        // 标准功能主题
        nineStarTheme,
        eightMansionsTheme,
        auxStarWaterTheme,
        dragonStarTheme,
        // 扩展主题
        // 1. 紫金·帝王
        PaipanTheme(
            id = "royal_purple",
            name = "紫金·帝王",
            backgroundColor = Color.parseColor("#1A0A2E"),
            outerRimColor = Color.parseColor("#D4A843"),
            primaryTextColor = Color.parseColor("#F3E5F5"),
            secondaryTextColor = Color.parseColor("#CE93D8"),
            dividerColor = Color.parseColor("#4A148C"),
            cardinalColor = Color.parseColor("#FFD700"),
            centerColor = Color.parseColor("#0D0518"),
            needleColor = Color.parseColor("#FFD700"),
            elementColors = mapOf(
                "#7E57C2" to LuopanData.Element.WATER,
                "#66BB6A" to LuopanData.Element.WOOD,
                "#EF5350" to LuopanData.Element.FIRE,
                "#BCAAA4" to LuopanData.Element.EARTH,
                "#CE93D8" to LuopanData.Element.METAL
            ).byColor(),
            resultColorMap = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 2. 墨翠·山水
        PaipanTheme(
            id = "jade_green",
            name = "墨翠·山水",
            backgroundColor = Color.parseColor("#0A1A12"),
            outerRimColor = Color.parseColor("#4CAF50"),
            primaryTextColor = Color.parseColor("#E8F5E9"),
            secondaryTextColor = Color.parseColor("#A5D6A7"),
            dividerColor = Color.parseColor("#1B5E20"),
            cardinalColor = Color.parseColor("#FFD54F"),
            centerColor = Color.parseColor("#050E08"),
            needleColor = Color.parseColor("#FFD54F"),
            elementColors = mapOf(
                "#4FC3F7" to LuopanData.Element.WATER,
                "#4CAF50" to LuopanData.Element.WOOD,
                "#FF7043" to LuopanData.Element.FIRE,
                "#BCAAA4" to LuopanData.Element.EARTH,
                "#B0BEC5" to LuopanData.Element.METAL
            ).byColor(),
            resultColorMap = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 3. 玄铁·极简
        PaipanTheme(
            id = "iron_minimal",
            name = "玄铁·极简",
            backgroundColor = Color.parseColor("#1A1A1A"),
            outerRimColor = Color.parseColor("#757575"),
            primaryTextColor = Color.parseColor("#E0E0E0"),
            secondaryTextColor = Color.parseColor("#9E9E9E"),
            dividerColor = Color.parseColor("#424242"),
            cardinalColor = Color.parseColor("#FFFFFF"),
            centerColor = Color.parseColor("#0D0D0D"),
            needleColor = Color.parseColor("#F44336"),
            elementColors = mapOf(
                "#90CAF9" to LuopanData.Element.WATER,
                "#A5D6A7" to LuopanData.Element.WOOD,
                "#EF9A9A" to LuopanData.Element.FIRE,
                "#BCAAA4" to LuopanData.Element.EARTH,
                "#B0BEC5" to LuopanData.Element.METAL
            ).byColor(),
            resultColorMap = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 4. 朱砂·烈焰
        PaipanTheme(
            id = "cinnabar_flame",
            name = "朱砂·烈焰",
            backgroundColor = Color.parseColor("#1A0808"),
            outerRimColor = Color.parseColor("#E53935"),
            primaryTextColor = Color.parseColor("#FFEBEE"),
            secondaryTextColor = Color.parseColor("#EF9A9A"),
            dividerColor = Color.parseColor("#B71C1C"),
            cardinalColor = Color.parseColor("#FFD600"),
            centerColor = Color.parseColor("#0D0404"),
            needleColor = Color.parseColor("#FFD600"),
            elementColors = mapOf(
                "#42A5F5" to LuopanData.Element.WATER,
                "#66BB6A" to LuopanData.Element.WOOD,
                "#FF5252" to LuopanData.Element.FIRE,
                "#D7CCC8" to LuopanData.Element.EARTH,
                "#CFD8DC" to LuopanData.Element.METAL
            ).byColor(),
            resultColorMap = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 5. 檀木·古典
        PaipanTheme(
            id = "sandalwood",
            name = "檀木·古典",
            backgroundColor = Color.parseColor("#2C1B0E"),
            outerRimColor = Color.parseColor("#D4A843"),
            primaryTextColor = Color.parseColor("#FFE0B2"),
            secondaryTextColor = Color.parseColor("#FFCC80"),
            dividerColor = Color.parseColor("#5D4037"),
            cardinalColor = Color.parseColor("#FF6F00"),
            centerColor = Color.parseColor("#1A0F06"),
            needleColor = Color.parseColor("#FF6F00"),
            elementColors = mapOf(
                "#4FC3F7" to LuopanData.Element.WATER,
                "#81C784" to LuopanData.Element.WOOD,
                "#FF8A65" to LuopanData.Element.FIRE,
                "#D7CCC8" to LuopanData.Element.EARTH,
                "#CFD8DC" to LuopanData.Element.METAL
            ).byColor(),
            resultColorMap = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 6. 青铜·古朴
        PaipanTheme(
            id = "bronze_antique",
            name = "青铜·古朴",
            backgroundColor = Color.parseColor("#1A1812"),
            outerRimColor = Color.parseColor("#8D6E63"),
            primaryTextColor = Color.parseColor("#D7CCC8"),
            secondaryTextColor = Color.parseColor("#A1887F"),
            dividerColor = Color.parseColor("#4E342E"),
            cardinalColor = Color.parseColor("#FFB300"),
            centerColor = Color.parseColor("#0E0D08"),
            needleColor = Color.parseColor("#FFB300"),
            elementColors = mapOf(
                "#5C9DC4" to LuopanData.Element.WATER,
                "#7CB342" to LuopanData.Element.WOOD,
                "#E57373" to LuopanData.Element.FIRE,
                "#A1887F" to LuopanData.Element.EARTH,
                "#90A4AE" to LuopanData.Element.METAL
            ).byColor(),
            resultColorMap = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 7. 冰蓝·清雅
        PaipanTheme(
            id = "ice_blue",
            name = "冰蓝·清雅",
            backgroundColor = Color.parseColor("#0A1628"),
            outerRimColor = Color.parseColor("#64B5F6"),
            primaryTextColor = Color.parseColor("#E3F2FD"),
            secondaryTextColor = Color.parseColor("#90CAF9"),
            dividerColor = Color.parseColor("#1565C0"),
            cardinalColor = Color.parseColor("#FFC107"),
            centerColor = Color.parseColor("#050B14"),
            needleColor = Color.parseColor("#FFC107"),
            elementColors = mapOf(
                "#42A5F5" to LuopanData.Element.WATER,
                "#69F0AE" to LuopanData.Element.WOOD,
                "#FF5252" to LuopanData.Element.FIRE,
                "#FFD740" to LuopanData.Element.EARTH,
                "#90CAF9" to LuopanData.Element.METAL
            ).byColor(),
            resultColorMap = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 8. 鎏金·华贵
        PaipanTheme(
            id = "gilded_luxury",
            name = "鎏金·华贵",
            backgroundColor = Color.parseColor("#1A1508"),
            outerRimColor = Color.parseColor("#FFD700"),
            primaryTextColor = Color.parseColor("#FFF8E1"),
            secondaryTextColor = Color.parseColor("#FFE082"),
            dividerColor = Color.parseColor("#BF8F00"),
            cardinalColor = Color.parseColor("#FF3D00"),
            centerColor = Color.parseColor("#0E0B04"),
            needleColor = Color.parseColor("#FF3D00"),
            elementColors = mapOf(
                "#42A5F5" to LuopanData.Element.WATER,
                "#66BB6A" to LuopanData.Element.WOOD,
                "#EF5350" to LuopanData.Element.FIRE,
                "#FFE082" to LuopanData.Element.EARTH,
                "#FDD835" to LuopanData.Element.METAL
            ).byColor(),
            resultColorMap = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 9. 墨玉·沉稳
        PaipanTheme(
            id = "ink_jade",
            name = "墨玉·沉稳",
            backgroundColor = Color.parseColor("#0F1A14"),
            outerRimColor = Color.parseColor("#80CBC4"),
            primaryTextColor = Color.parseColor("#E0F2F1"),
            secondaryTextColor = Color.parseColor("#80CBC4"),
            dividerColor = Color.parseColor("#004D40"),
            cardinalColor = Color.parseColor("#FFD54F"),
            centerColor = Color.parseColor("#070D0A"),
            needleColor = Color.parseColor("#FFD54F"),
            elementColors = mapOf(
                "#4DD0E1" to LuopanData.Element.WATER,
                "#69F0AE" to LuopanData.Element.WOOD,
                "#FF8A80" to LuopanData.Element.FIRE,
                "#BCAAA4" to LuopanData.Element.EARTH,
                "#B0BEC5" to LuopanData.Element.METAL
            ).byColor(),
            resultColorMap = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 10. 琥珀·暖阳
        PaipanTheme(
            id = "amber_warm",
            name = "琥珀·暖阳",
            backgroundColor = Color.parseColor("#1A1008"),
            outerRimColor = Color.parseColor("#FFB74D"),
            primaryTextColor = Color.parseColor("#FFF3E0"),
            secondaryTextColor = Color.parseColor("#FFE0B2"),
            dividerColor = Color.parseColor("#E65100"),
            cardinalColor = Color.parseColor("#F44336"),
            centerColor = Color.parseColor("#0D0804"),
            needleColor = Color.parseColor("#F44336"),
            elementColors = mapOf(
                "#29B6F6" to LuopanData.Element.WATER,
                "#66BB6A" to LuopanData.Element.WOOD,
                "#FF7043" to LuopanData.Element.FIRE,
                "#FFB74D" to LuopanData.Element.EARTH,
                "#CFD8DC" to LuopanData.Element.METAL
            ).byColor(),
            resultColorMap = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        )
    )

    /** 色值串 → 键 的表翻转为 键 → 解析后的色值 */
    private fun <K> Map<String, K>.byColor(): Map<K, Int> =
        entries.associate { (hex, key) -> key to Color.parseColor(hex) }

    /** 根据 ID 查找主题，找不到时返回默认主题 */
    fun findThemeById(id: String): PaipanTheme {
        // find does a linear scan in list order and returns the first theme whose id matches
        // exactly, with case counting. The fifteen ids in the list are distinct, so at most one
        // theme can match, and list order would only matter if a duplicate id were added, in which
        // case the earlier entry would win. For example, "ice_blue" returns the seventh extension
        // theme. An id that matches nothing, such as "Ice_Blue", falls through the elvis operator
        // to baseTheme. Callers never receive null, but they also cannot tell a miss apart from a
        // request for "base".
        return themes.find { it.id == id } ?: baseTheme
    }

    /** 安全解析颜色字符串，失败返回 null */
    fun parseColorOrNull(hex: String): Int? {
        // Unlike byColor, which lets a parse failure propagate and so would abort object
        // initialization, this helper is meant for strings that arrive at run time, so a bad value
        // turns into null instead of an exception. It reads no theme data and does not depend on
        // the themes list. Callers must decide what colour to use when the result is null.
        return try {
            // Color.parseColor accepts #RRGGBB and #AARRGGBB, plus a small set of colour names.
            // For a six-digit value it sets full alpha, so "#FF5252" becomes 0xFFFF5252 as a
            // packed Int, which is the same form the theme maps hold.
            Color.parseColor(hex)
        } catch (e: Exception) {
            // Every Exception is caught here, including the IllegalArgumentException that
            // parseColor throws for an unknown colour. A string such as "#12345" (five digits) or
            // "blue-ish" therefore returns null instead of crashing the caller.
            null
        }
    }
}
