package plus.luopan.renderer

import android.graphics.Color
import plus.app.luopan.engine.data.LuopanData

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
        displayName = "传统罗盘",
        bgColor = Color.parseColor("#1A1208"),
        centerAccentColor = Color.parseColor("#C9A84C"),
        outerRingColor = Color.parseColor("#F5E6C8"),
        midRingColor = Color.parseColor("#C9A84C"),
        innerRingColor = Color.parseColor("#6B2020"),
        luopanAccentColor = Color.parseColor("#E53935"),
        diamondBgColor = Color.parseColor("#0D0805"),
        diamondLabelColor = Color.parseColor("#E53935"),
        elementColors = mapOf(
            "#42A5F5" to LuopanData.Element.WATER,
            "#66BB6A" to LuopanData.Element.WOOD,
            "#EF5350" to LuopanData.Element.FIRE,
            "#A1887F" to LuopanData.Element.EARTH,
            "#B0BEC5" to LuopanData.Element.METAL
        ),
        oddLabelColors = emptyMap(),
        resultStyle = ResultStyle.SECTOR
    )

    // ═══════════════════════════════════════════════════
    // 4 个标准功能主题
    // ═══════════════════════════════════════════════════

    val nineStarTheme = PaipanTheme(
        id = "nine_star",
        displayName = "九星飞泊",
        bgColor = Color.parseColor("#0D1B2A"),
        centerAccentColor = Color.parseColor("#4FC3F7"),
        outerRingColor = Color.parseColor("#E1F5FE"),
        midRingColor = Color.parseColor("#81D4FA"),
        innerRingColor = Color.parseColor("#1A3A5C"),
        luopanAccentColor = Color.parseColor("#FFD54F"),
        diamondBgColor = Color.parseColor("#060E18"),
        diamondLabelColor = Color.parseColor("#FFD54F"),
        elementColors = mapOf(
            "#29B6F6" to LuopanData.Element.WATER,
            "#69F0AE" to LuopanData.Element.WOOD,
            "#FF5252" to LuopanData.Element.FIRE,
            "#FFD740" to LuopanData.Element.EARTH,
            "#90CAF9" to LuopanData.Element.METAL
        ),
        oddLabelColors = mapOf(
            "#1B5E20" to "贪狼",
            "#2E7D32" to "巨门",
            "#E65100" to "禄存",
            "#BF360C" to "文曲",
            "#B71C1C" to "廉贞",
            "#006064" to "武曲",
            "#880E4F" to "破军",
            "#33691E" to "左辅",
            "#4A148C" to "右弼"
        ),
        resultStyle = ResultStyle.GLOW_PALACE
    )

    /**
     * In these label maps the key is the color string and the value is the label. mapOf keeps only
     * the last value for a repeated key, so two labels given the same color would silently shrink
     * the map. This theme has eight entries, while the star themes have nine. Color strings are
     * kept unparsed here, so whoever reads them has to parse each key.
     */
    val eightMansionsTheme = PaipanTheme(
        id = "eight_mansions",
        displayName = "八宅排盘",
        bgColor = Color.parseColor("#1C1208"),
        centerAccentColor = Color.parseColor("#F4C842"),
        outerRingColor = Color.parseColor("#FFF8E1"),
        midRingColor = Color.parseColor("#FFECB3"),
        innerRingColor = Color.parseColor("#5D4037"),
        luopanAccentColor = Color.parseColor("#FF8F00"),
        diamondBgColor = Color.parseColor("#0E0904"),
        diamondLabelColor = Color.parseColor("#FF8F00"),
        elementColors = mapOf(
            "#42A5F5" to LuopanData.Element.WATER,
            "#66BB6A" to LuopanData.Element.WOOD,
            "#EF5350" to LuopanData.Element.FIRE,
            "#FFCA28" to LuopanData.Element.EARTH,
            "#CFD8DC" to LuopanData.Element.METAL
        ),
        oddLabelColors = mapOf(
            "#F4C842" to "生气",
            "#00838F" to "延年",
            "#43A047" to "天医",
            "#558B2F" to "伏位",
            "#8B0000" to "绝命",
            "#AD1457" to "五鬼",
            "#E64A19" to "六煞",
            "#BF360C" to "祸害"
        ),
        resultStyle = ResultStyle.SECTOR
    )

    /**
     * Several label colors here repeat ones used in nineStarTheme, for example "#B71C1C" and
     * "#006064". That is fine because each theme has its own map. Only keys within one map need to
     * be distinct. This theme is the one using ResultStyle.ARROW.
     */
    val auxStarWaterTheme = PaipanTheme(
        id = "aux_star_water",
        displayName = "辅星水法",
        bgColor = Color.parseColor("#0A1F2E"),
        centerAccentColor = Color.parseColor("#26C6DA"),
        outerRingColor = Color.parseColor("#E0F7FA"),
        midRingColor = Color.parseColor("#80DEEA"),
        innerRingColor = Color.parseColor("#00695C"),
        luopanAccentColor = Color.parseColor("#00E5FF"),
        diamondBgColor = Color.parseColor("#051018"),
        diamondLabelColor = Color.parseColor("#00E5FF"),
        elementColors = mapOf(
            "#00B0FF" to LuopanData.Element.WATER,
            "#69F0AE" to LuopanData.Element.WOOD,
            "#FF5252" to LuopanData.Element.FIRE,
            "#FFD740" to LuopanData.Element.EARTH,
            "#90A4AE" to LuopanData.Element.METAL
        ),
        oddLabelColors = mapOf(
            "#0288D1" to "贪狼",
            "#0097A7" to "巨门",
            "#BF360C" to "禄存",
            "#D84315" to "文曲",
            "#B71C1C" to "廉贞",
            "#006064" to "武曲",
            "#880E4F" to "破军",
            "#00695C" to "左辅",
            "#1A237E" to "右弼"
        ),
        resultStyle = ResultStyle.ARROW
    )

    /**
     * This theme is the one using ResultStyle.ICON_BADGE. Like the other named themes, the same
     * instance is reachable through this property and through the themes list, so either route
     * gives an identical object.
     */
    val dragonStarTheme = PaipanTheme(
        id = "dragon_star",
        displayName = "九星来龙",
        bgColor = Color.parseColor("#1A2010"),
        centerAccentColor = Color.parseColor("#8BC34A"),
        outerRingColor = Color.parseColor("#F1F8E9"),
        midRingColor = Color.parseColor("#C5E1A5"),
        innerRingColor = Color.parseColor("#33691E"),
        luopanAccentColor = Color.parseColor("#AEEA00"),
        diamondBgColor = Color.parseColor("#0E1208"),
        diamondLabelColor = Color.parseColor("#AEEA00"),
        elementColors = mapOf(
            "#4FC3F7" to LuopanData.Element.WATER,
            "#8BC34A" to LuopanData.Element.WOOD,
            "#FF7043" to LuopanData.Element.FIRE,
            "#D7CCC8" to LuopanData.Element.EARTH,
            "#B0BEC5" to LuopanData.Element.METAL
        ),
        oddLabelColors = mapOf(
            "#2E7D32" to "贪狼",
            "#43A047" to "巨门",
            "#E65100" to "禄存",
            "#BF360C" to "文曲",
            "#B71C1C" to "廉贞",
            "#006064" to "武曲",
            "#880E4F" to "破军",
            "#558B2F" to "左辅",
            "#4527A0" to "右弼"
        ),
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
            displayName = "紫金·帝王",
            bgColor = Color.parseColor("#1A0A2E"),
            centerAccentColor = Color.parseColor("#D4A843"),
            outerRingColor = Color.parseColor("#F3E5F5"),
            midRingColor = Color.parseColor("#CE93D8"),
            innerRingColor = Color.parseColor("#4A148C"),
            luopanAccentColor = Color.parseColor("#FFD700"),
            diamondBgColor = Color.parseColor("#0D0518"),
            diamondLabelColor = Color.parseColor("#FFD700"),
            elementColors = mapOf(
                "#7E57C2" to LuopanData.Element.WATER,
                "#66BB6A" to LuopanData.Element.WOOD,
                "#EF5350" to LuopanData.Element.FIRE,
                "#BCAAA4" to LuopanData.Element.EARTH,
                "#CE93D8" to LuopanData.Element.METAL
            ),
            oddLabelColors = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 2. 墨翠·山水
        PaipanTheme(
            id = "jade_green",
            displayName = "墨翠·山水",
            bgColor = Color.parseColor("#0A1A12"),
            centerAccentColor = Color.parseColor("#4CAF50"),
            outerRingColor = Color.parseColor("#E8F5E9"),
            midRingColor = Color.parseColor("#A5D6A7"),
            innerRingColor = Color.parseColor("#1B5E20"),
            luopanAccentColor = Color.parseColor("#FFD54F"),
            diamondBgColor = Color.parseColor("#050E08"),
            diamondLabelColor = Color.parseColor("#FFD54F"),
            elementColors = mapOf(
                "#4FC3F7" to LuopanData.Element.WATER,
                "#4CAF50" to LuopanData.Element.WOOD,
                "#FF7043" to LuopanData.Element.FIRE,
                "#BCAAA4" to LuopanData.Element.EARTH,
                "#B0BEC5" to LuopanData.Element.METAL
            ),
            oddLabelColors = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 3. 玄铁·极简
        PaipanTheme(
            id = "iron_minimal",
            displayName = "玄铁·极简",
            bgColor = Color.parseColor("#1A1A1A"),
            centerAccentColor = Color.parseColor("#757575"),
            outerRingColor = Color.parseColor("#E0E0E0"),
            midRingColor = Color.parseColor("#9E9E9E"),
            innerRingColor = Color.parseColor("#424242"),
            luopanAccentColor = Color.parseColor("#FFFFFF"),
            diamondBgColor = Color.parseColor("#0D0D0D"),
            diamondLabelColor = Color.parseColor("#F44336"),
            elementColors = mapOf(
                "#90CAF9" to LuopanData.Element.WATER,
                "#A5D6A7" to LuopanData.Element.WOOD,
                "#EF9A9A" to LuopanData.Element.FIRE,
                "#BCAAA4" to LuopanData.Element.EARTH,
                "#B0BEC5" to LuopanData.Element.METAL
            ),
            oddLabelColors = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 4. 朱砂·烈焰
        PaipanTheme(
            id = "cinnabar_flame",
            displayName = "朱砂·烈焰",
            bgColor = Color.parseColor("#1A0808"),
            centerAccentColor = Color.parseColor("#E53935"),
            outerRingColor = Color.parseColor("#FFEBEE"),
            midRingColor = Color.parseColor("#EF9A9A"),
            innerRingColor = Color.parseColor("#B71C1C"),
            luopanAccentColor = Color.parseColor("#FFD600"),
            diamondBgColor = Color.parseColor("#0D0404"),
            diamondLabelColor = Color.parseColor("#FFD600"),
            elementColors = mapOf(
                "#42A5F5" to LuopanData.Element.WATER,
                "#66BB6A" to LuopanData.Element.WOOD,
                "#FF5252" to LuopanData.Element.FIRE,
                "#D7CCC8" to LuopanData.Element.EARTH,
                "#CFD8DC" to LuopanData.Element.METAL
            ),
            oddLabelColors = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 5. 檀木·古典
        PaipanTheme(
            id = "sandalwood",
            displayName = "檀木·古典",
            bgColor = Color.parseColor("#2C1B0E"),
            centerAccentColor = Color.parseColor("#D4A843"),
            outerRingColor = Color.parseColor("#FFE0B2"),
            midRingColor = Color.parseColor("#FFCC80"),
            innerRingColor = Color.parseColor("#5D4037"),
            luopanAccentColor = Color.parseColor("#FF6F00"),
            diamondBgColor = Color.parseColor("#1A0F06"),
            diamondLabelColor = Color.parseColor("#FF6F00"),
            elementColors = mapOf(
                "#4FC3F7" to LuopanData.Element.WATER,
                "#81C784" to LuopanData.Element.WOOD,
                "#FF8A65" to LuopanData.Element.FIRE,
                "#D7CCC8" to LuopanData.Element.EARTH,
                "#CFD8DC" to LuopanData.Element.METAL
            ),
            oddLabelColors = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 6. 青铜·古朴
        PaipanTheme(
            id = "bronze_antique",
            displayName = "青铜·古朴",
            bgColor = Color.parseColor("#1A1812"),
            centerAccentColor = Color.parseColor("#8D6E63"),
            outerRingColor = Color.parseColor("#D7CCC8"),
            midRingColor = Color.parseColor("#A1887F"),
            innerRingColor = Color.parseColor("#4E342E"),
            luopanAccentColor = Color.parseColor("#FFB300"),
            diamondBgColor = Color.parseColor("#0E0D08"),
            diamondLabelColor = Color.parseColor("#FFB300"),
            elementColors = mapOf(
                "#5C9DC4" to LuopanData.Element.WATER,
                "#7CB342" to LuopanData.Element.WOOD,
                "#E57373" to LuopanData.Element.FIRE,
                "#A1887F" to LuopanData.Element.EARTH,
                "#90A4AE" to LuopanData.Element.METAL
            ),
            oddLabelColors = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 7. 冰蓝·清雅
        PaipanTheme(
            id = "ice_blue",
            displayName = "冰蓝·清雅",
            bgColor = Color.parseColor("#0A1628"),
            centerAccentColor = Color.parseColor("#64B5F6"),
            outerRingColor = Color.parseColor("#E3F2FD"),
            midRingColor = Color.parseColor("#90CAF9"),
            innerRingColor = Color.parseColor("#1565C0"),
            luopanAccentColor = Color.parseColor("#FFC107"),
            diamondBgColor = Color.parseColor("#050B14"),
            diamondLabelColor = Color.parseColor("#FFC107"),
            elementColors = mapOf(
                "#42A5F5" to LuopanData.Element.WATER,
                "#69F0AE" to LuopanData.Element.WOOD,
                "#FF5252" to LuopanData.Element.FIRE,
                "#FFD740" to LuopanData.Element.EARTH,
                "#90CAF9" to LuopanData.Element.METAL
            ),
            oddLabelColors = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 8. 鎏金·华贵
        PaipanTheme(
            id = "gilded_luxury",
            displayName = "鎏金·华贵",
            bgColor = Color.parseColor("#1A1508"),
            centerAccentColor = Color.parseColor("#FFD700"),
            outerRingColor = Color.parseColor("#FFF8E1"),
            midRingColor = Color.parseColor("#FFE082"),
            innerRingColor = Color.parseColor("#BF8F00"),
            luopanAccentColor = Color.parseColor("#FF3D00"),
            diamondBgColor = Color.parseColor("#0E0B04"),
            diamondLabelColor = Color.parseColor("#FF3D00"),
            elementColors = mapOf(
                "#42A5F5" to LuopanData.Element.WATER,
                "#66BB6A" to LuopanData.Element.WOOD,
                "#EF5350" to LuopanData.Element.FIRE,
                "#FFE082" to LuopanData.Element.EARTH,
                "#FDD835" to LuopanData.Element.METAL
            ),
            oddLabelColors = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 9. 墨玉·沉稳
        PaipanTheme(
            id = "ink_jade",
            displayName = "墨玉·沉稳",
            bgColor = Color.parseColor("#0F1A14"),
            centerAccentColor = Color.parseColor("#80CBC4"),
            outerRingColor = Color.parseColor("#E0F2F1"),
            midRingColor = Color.parseColor("#80CBC4"),
            innerRingColor = Color.parseColor("#004D40"),
            luopanAccentColor = Color.parseColor("#FFD54F"),
            diamondBgColor = Color.parseColor("#070D0A"),
            diamondLabelColor = Color.parseColor("#FFD54F"),
            elementColors = mapOf(
                "#4DD0E1" to LuopanData.Element.WATER,
                "#69F0AE" to LuopanData.Element.WOOD,
                "#FF8A80" to LuopanData.Element.FIRE,
                "#BCAAA4" to LuopanData.Element.EARTH,
                "#B0BEC5" to LuopanData.Element.METAL
            ),
            oddLabelColors = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        ),
        // 10. 琥珀·暖阳
        PaipanTheme(
            id = "amber_warm",
            displayName = "琥珀·暖阳",
            bgColor = Color.parseColor("#1A1008"),
            centerAccentColor = Color.parseColor("#FFB74D"),
            outerRingColor = Color.parseColor("#FFF3E0"),
            midRingColor = Color.parseColor("#FFE0B2"),
            innerRingColor = Color.parseColor("#E65100"),
            luopanAccentColor = Color.parseColor("#F44336"),
            diamondBgColor = Color.parseColor("#0D0804"),
            diamondLabelColor = Color.parseColor("#F44336"),
            elementColors = mapOf(
                "#29B6F6" to LuopanData.Element.WATER,
                "#66BB6A" to LuopanData.Element.WOOD,
                "#FF7043" to LuopanData.Element.FIRE,
                "#FFB74D" to LuopanData.Element.EARTH,
                "#CFD8DC" to LuopanData.Element.METAL
            ),
            oddLabelColors = emptyMap(),
            resultStyle = ResultStyle.SECTOR
        )
    )

    /** 根据 ID 查找主题，找不到时返回默认主题 */
    fun findThemeById(id: String): PaipanTheme {
        // The first theme whose id matches wins, so ids in the list must stay distinct or later
        // entries with a repeated id can never be found. Any id not in the list, including one
        // saved from a theme that was later removed, falls back to baseTheme. baseTheme is also
        // the first list entry, so looking up "base" returns the same instance as the fallback.
        return themes.find { it.id == id } ?: baseTheme
    }

    /** 安全解析颜色字符串，失败返回 null */
    fun parseColorOrNull(hex: String): Int? {
        // Android's Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a small set of color
        // names, and throws IllegalArgumentException for anything else. This wrapper turns that
        // failure into null so callers can supply their own default.
        return try {
            // The theme definitions above call Color.parseColor directly rather than this helper.
            // Those calls run when LuopanThemes is first touched, so a malformed literal there
            // throws during object initialization instead of yielding null.
            Color.parseColor(hex)
        } catch (e: Exception) {
            // Catching Exception rather than only IllegalArgumentException means any failure
            // inside parseColor, whatever the input, also comes back as null.
            null
        }
    }
}
