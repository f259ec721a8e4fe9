/*
 * Holds fixed compass tables and lookups that turn a mountain name, a bearing or a star number
 * into table entries. MOUNTAINS places 24 mountains 15° apart, running clockwise from 壬 at 345°
 * through 0°, and BAGUA_LIST and STAR_DEGREES use the same degrees on a 45° grid. A mountain can
 * be matched to a gua either through the MOUNTAIN_TO_GUA table or by nearest angle, and the two
 * can disagree. YEAR_STARS indexes into NINE_STARS, so it must stay declared after it.
 */
package plus.luopan.engine.data

import android.graphics.Color
import kotlin.math.abs

object LuopanData {

    /** 五行枚举，含默认色与字符串名。 */
    enum class Element(val defaultColor: Int, val label: String) {
        WATER(0xFF1565C0.toInt(), "水"),
        WOOD(0xFF2E7D32.toInt(), "木"),
        FIRE(0xFFC62828.toInt(), "火"),
        EARTH(0xFF6D4C41.toInt(), "土"),
        METAL(0xFF78909C.toInt(), "金")
    }

    /** 山的类别：天干、地支、四维卦 */
    enum class MountainType { TIAN_GAN, DI_ZHI, SI_WEI_GUA }

    @JvmField
    val MOUNTAINS = listOf(
        Mountain("壬", 345.0, Element.WATER, false, MountainType.TIAN_GAN),
        Mountain("子", 0.0, Element.WATER, false, MountainType.DI_ZHI),
        Mountain("癸", 15.0, Element.WATER, true, MountainType.TIAN_GAN),
        Mountain("丑", 30.0, Element.EARTH, true, MountainType.DI_ZHI),
        Mountain("艮", 45.0, Element.EARTH, false, MountainType.SI_WEI_GUA),
        Mountain("寅", 60.0, Element.WOOD, false, MountainType.DI_ZHI),
        Mountain("甲", 75.0, Element.WOOD, false, MountainType.TIAN_GAN),
        Mountain("卯", 90.0, Element.WOOD, true, MountainType.DI_ZHI),
        Mountain("乙", 105.0, Element.WOOD, true, MountainType.TIAN_GAN),
        Mountain("辰", 120.0, Element.EARTH, false, MountainType.DI_ZHI),
        Mountain("巽", 135.0, Element.WOOD, true, MountainType.SI_WEI_GUA),
        Mountain("巳", 150.0, Element.FIRE, true, MountainType.DI_ZHI),
        Mountain("丙", 165.0, Element.FIRE, false, MountainType.TIAN_GAN),
        Mountain("午", 180.0, Element.FIRE, false, MountainType.DI_ZHI),
        Mountain("丁", 195.0, Element.FIRE, true, MountainType.TIAN_GAN),
        Mountain("未", 210.0, Element.EARTH, true, MountainType.DI_ZHI),
        Mountain("坤", 225.0, Element.EARTH, true, MountainType.SI_WEI_GUA),
        Mountain("申", 240.0, Element.METAL, false, MountainType.DI_ZHI),
        Mountain("庚", 255.0, Element.METAL, false, MountainType.TIAN_GAN),
        Mountain("酉", 270.0, Element.METAL, true, MountainType.DI_ZHI),
        Mountain("辛", 285.0, Element.METAL, true, MountainType.TIAN_GAN),
        Mountain("戌", 300.0, Element.EARTH, false, MountainType.DI_ZHI),
        Mountain("乾", 315.0, Element.METAL, false, MountainType.SI_WEI_GUA),
        Mountain("亥", 330.0, Element.WATER, true, MountainType.DI_ZHI)
    )

    /**
     * The four branches on the 0°, 90°, 180° and 270° axes of MOUNTAINS.
     */
    val CARDINAL_BRANCHES = setOf("子", "午", "卯", "酉")

    /**
     * The four SI_WEI_GUA mountains, on the 45° diagonals.
     */
    val GUA_CORNERS = setOf("乾", "坤", "艮", "巽")

    /**
     * Besides the cardinal branches and 辰, 戌, 丑 and 未, it holds the stems 癸, 乙, 丁 and 辛, each 15°
     * clockwise of a cardinal branch.
     */
    val BRANCH_SET = setOf(
        "子", "午", "卯", "酉",
        "辰", "戌", "丑", "未",
        "癸", "丁", "乙", "辛"
    )

    /**
     * 山名 → 坎离派纳甲所归卦名
     */
    private val MOUNTAIN_TO_GUA = mapOf(
        "子" to "坎", "癸" to "坎", "辰" to "坎", "申" to "坎",
        "艮" to "艮", "丙" to "艮",
        "卯" to "震", "庚" to "震", "亥" to "震", "未" to "震",
        "巽" to "巽", "辛" to "巽",
        "午" to "离", "壬" to "离", "寅" to "离", "戌" to "离",
        "坤" to "坤", "乙" to "坤",
        "酉" to "兑", "丁" to "兑", "巳" to "兑", "丑" to "兑",
        "乾" to "乾", "甲" to "乾"
    )

    /**
     * Uses MOUNTAIN_TO_GUA rather than angle, so 丙 at 165° yields 艮 even though 离 is nearest. All
     * 24 mountain names are mapped and each mapped gua is in BAGUA_LIST, so only unknown names
     * throw.
     */
    fun findBaguaByMountain(mountainName: String): Gua {
        val guaName = MOUNTAIN_TO_GUA[mountainName]
            ?: throw IllegalArgumentException("未知山名或无坎离派纳甲映射: $mountainName")
        return BAGUA_LIST.find { it.name == guaName }
            ?: throw IllegalStateException("卦名不在 BAGUA 列表中: $guaName")
    }

    /**
     * yaoLines lists lines bottom first, with true meaning a yang line. luoshuNumber equals the
     * number of the star whose palace is this gua.
     */
    val BAGUA_LIST = listOf(
        Gua("坎", "☵", "北", 0.0, Element.WATER, 1, listOf(false, true, false)),
        Gua("艮", "☶", "东北", 45.0, Element.EARTH, 8, listOf(false, false, true)),
        Gua("震", "☳", "东", 90.0, Element.WOOD, 3, listOf(true, false, false)),
        Gua("巽", "☴", "东南", 135.0, Element.WOOD, 4, listOf(false, true, true)),
        Gua("离", "☲", "南", 180.0, Element.FIRE, 9, listOf(true, false, true)),
        Gua("坤", "☷", "西南", 225.0, Element.EARTH, 2, listOf(false, false, false)),
        Gua("兑", "☱", "西", 270.0, Element.METAL, 7, listOf(true, true, false)),
        Gua("乾", "☰", "西北", 315.0, Element.METAL, 6, listOf(true, true, true))
    )

    /**
     * A star's position in this list is its number minus one, which getNineStar and YEAR_STARS
     * rely on. Star 5 sits in 中, which has no gua.
     */
    val NINE_STARS = listOf(
        NineStar(1, "贪狼", "坎", Element.WATER, 3, Color.parseColor("#1B5E20")),
        NineStar(2, "巨门", "坤", Element.EARTH, 2, Color.parseColor("#2E7D32")),
        NineStar(3, "禄存", "震", Element.WOOD, -1, Color.parseColor("#E65100")),
        NineStar(4, "文曲", "巽", Element.WOOD, -2, Color.parseColor("#BF360C")),
        NineStar(5, "廉贞", "中", Element.EARTH, -3, Color.parseColor("#B71C1C")),
        NineStar(6, "武曲", "乾", Element.METAL, 2, Color.parseColor("#006064")),
        NineStar(7, "破军", "兑", Element.METAL, -3, Color.parseColor("#880E4F")),
        NineStar(8, "左辅", "艮", Element.EARTH, 1, Color.parseColor("#33691E")),
        NineStar(9, "右弼", "离", Element.FIRE, 1, Color.parseColor("#4A148C"))
    )

    /**
     * 星曜数字 → 所在宫位中心度数映射，中宫为 -1。
     */
    val STAR_DEGREES: Map<Int, Double> = mapOf(
        1 to 0.0,    // 坎：北
        2 to 225.0,  // 坤：西南
        3 to 90.0,   // 震：东
        4 to 135.0,  // 巽：东南
        5 to -1.0,   // 中：中央
        6 to 315.0,  // 乾：西北
        7 to 270.0,  // 兑：西
        8 to 45.0,   // 艮：东北
        9 to 180.0   // 离：南
    )

    /**
     * Returns null only for a name not in MOUNTAINS. For 壬 at 345°, 坎 at 0° gives abs(195 % 360 -
     * 180) = 15 and 乾 at 315° gives 30, so 坎 wins. The +540 keeps the dividend positive, because
     * Kotlin's % keeps a negative sign.
     */
    fun findBaguaNearMountain(name: String): Gua? {
        val mountain = findMountain(name) ?: return null
        // 按最小环形角距选取最近的卦
        return BAGUA_LIST.minByOrNull { abs((it.centerDeg - mountain.centerDeg + 540) % 360 - 180) }
    }

    @JvmStatic
    fun getNineStar(starNumber: Int): NineStar {
        // Wraps any Int into 0..8: 10 gives 0 (star 1), 0 gives (-1 + 9) % 9 = 8 (star 9), and -8
        // gives 0. The inner + 9 cancels the negative remainder.
        val idx = ((starNumber - 1) % 9 + 9) % 9
        return NINE_STARS[idx]
    }

    fun findMountain(name: String): Mountain? {
        return MOUNTAINS.find { it.name == name }
    }

    fun findMountainByDegree(degree: Double): Mountain {
        // Maps any bearing into [0, 360). For example, -15 becomes (-15 + 360) % 360 = 345, which
        // selects 壬.
        val normalized = ((degree % 360) + 360) % 360
        // A bearing exactly halfway between two mountains, such as 352.5 (7.5 from both 壬 and 子),
        // goes to 壬 because minByOrNull keeps the first minimum. The elvis branch applies only to
        // an empty list.
        return MOUNTAINS.minByOrNull { abs((it.centerDeg - normalized + 540) % 360 - 180) }
            ?: MOUNTAINS[1]
    }

    /**
     * Each auspiciousLevel equals the referenced star's own auspiciousLevel, and star 9 has no year
     * star.
     */
    val YEAR_STARS = listOf(
        YearStar("生气", NINE_STARS[0], 3, Color.parseColor("#F4C842")),
        YearStar("延年", NINE_STARS[5], 2, Color.parseColor("#00838F")),
        YearStar("天医", NINE_STARS[1], 2, Color.parseColor("#43A047")),
        YearStar("伏位", NINE_STARS[7], 1, Color.parseColor("#558B2F")),
        YearStar("绝命", NINE_STARS[6], -3, Color.parseColor("#8B0000")),
        YearStar("五鬼", NINE_STARS[4], -3, Color.parseColor("#AD1457")),
        YearStar("六煞", NINE_STARS[3], -2, Color.parseColor("#E64A19")),
        YearStar("祸害", NINE_STARS[2], -1, Color.parseColor("#BF360C"))
    )
}
