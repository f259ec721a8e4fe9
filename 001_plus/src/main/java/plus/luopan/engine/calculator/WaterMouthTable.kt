/*
 * Holds fixed water-mouth plans keyed by double-mountain name, with one table for yang ju and one
 * for yin ju, plus single-name replacement tables and the bearings of the 子, 卯, 午 and 酉 lines.
 * findWaterMouth first reduces the bearing to the range 0–360 and returns null when the facing
 * mountain is exactly one of those four branches and the bearing lies within 2° of that branch's
 * line. The ju type then selects both the replacement table and the plan table together. The
 * single name is turned into a double-mountain key, from the replacement table or from
 * RingBuilder.SHUANGSHAN, and that key is looked up in the plan table. All state is read-only
 * maps, so calls need no set order.
 */
package plus.luopan.engine.calculator

import kotlin.math.abs
import kotlin.math.min
import plus.luopan.engine.calculator.WaterMouthTable as SidaXiangfaWaterCalc
import plus.luopan.engine.data.LuopanData.Element
import plus.luopan.engine.data.RingBuilder

/**
 * 向法水口查表
 */
object WaterMouthTable {

    /** 水法局类型：阳局或阴局 */
    enum class JuType {
        /**
         * This is a separate type from XiangfaCalculator.JuType, so the two cannot be swapped for
         * each other.
         */
        YANG,

        /**
         * findWaterMouth treats any value other than YANG as yin and reads yinTrigramStems and
         * yinMouths.
         */
        YIN,
    }

    /** 水法中的水口类型 */
    enum class WaterMouthType {
        /**
         * Tagged on the 乙辰, 丁未, 辛戌 and 癸丑 plans in both tables, whose entries are the 正 and 自
         * directions that drain through the 库.
         */
        ZHENG_MU,

        /**
         * Tagged on the 巽巳, 坤申, 乾亥 and 艮寅 plans; in the yin table these plans carry a single
         * entry, so callers must not assume two directions per plan.
         */
        JUE,

        /**
         * Tagged on the 丙午, 庚酉, 壬子 and 甲卯 plans, whose descriptions name the mouth by its stem,
         * such as 水口在丙.
         */
        TAI,
    }

    // ── 阳局水口表 ──

    val yangMouths: Map<String, XiangfaPlan> = mapOf(
        "乙辰" to XiangfaPlan(
            Element.WATER, "水局", SidaXiangfaWaterCalc.WaterMouthType.ZHENG_MU, "乙辰出水",
            listOf(
                XiangEntry("坤申", "正生向", "旺去迎生，正库消水", true),
                XiangEntry("巽巳", "自生向", "绝处逢生，借库消水", true),
            )
        ),
        "巽巳" to XiangfaPlan(
            Element.WATER, "水局", SidaXiangfaWaterCalc.WaterMouthType.JUE, "巽巳出水",
            listOf(
                XiangEntry("丁未", "正养向", "贵人禄马，绝位消水", true),
                XiangEntry("巽巳", "生向", "当面消水", false),
            )
        ),
        "丙午" to XiangfaPlan(
            Element.WATER, "水局", SidaXiangfaWaterCalc.WaterMouthType.TAI, "水口在丙",
            listOf(
                XiangEntry("庚酉", "旺向", "沐浴消水", true),
                XiangEntry("丙午", "胎向", "胎方消水", true),
            )
        ),
        "丁未" to XiangfaPlan(
            Element.WOOD, "木局", SidaXiangfaWaterCalc.WaterMouthType.ZHENG_MU, "丁未出水",
            listOf(
                XiangEntry("乾亥", "正生向", "旺去迎生，正库消水", true),
                XiangEntry("坤申", "自生向", "绝处逢生，借库消水", true),
            )
        ),
        "坤申" to XiangfaPlan(
            Element.WOOD, "木局", SidaXiangfaWaterCalc.WaterMouthType.JUE, "坤申出水",
            listOf(
                XiangEntry("辛戌", "正养向", "贵人禄马，绝位消水", true),
                XiangEntry("坤申", "生向", "当面消水", false),
            )
        ),
        "庚酉" to XiangfaPlan(
            Element.WOOD, "木局", SidaXiangfaWaterCalc.WaterMouthType.TAI, "水口在庚",
            listOf(
                XiangEntry("壬子", "旺向", "沐浴消水", true),
                XiangEntry("庚酉", "胎向", "胎方消水", true),
            )
        ),
        "辛戌" to XiangfaPlan(
            Element.FIRE, "火局", SidaXiangfaWaterCalc.WaterMouthType.ZHENG_MU, "辛戌出水",
            listOf(
                XiangEntry("艮寅", "正生向", "旺去迎生，正库消水", true),
                XiangEntry("乾亥", "自生向", "绝处逢生，借库消水", true),
            )
        ),
        "乾亥" to XiangfaPlan(
            Element.FIRE, "火局", SidaXiangfaWaterCalc.WaterMouthType.JUE, "乾亥出水",
            listOf(
                XiangEntry("癸丑", "正养向", "贵人禄马，绝位消水", true),
                XiangEntry("乾亥", "生向", "当面消水", false),
            )
        ),
        "壬子" to XiangfaPlan(
            Element.FIRE, "火局", SidaXiangfaWaterCalc.WaterMouthType.TAI, "水口在壬",
            listOf(
                XiangEntry("甲卯", "旺向", "沐浴消水", true),
                XiangEntry("壬子", "胎向", "胎方消水", true),
            )
        ),
        "癸丑" to XiangfaPlan(
            Element.METAL, "金局", SidaXiangfaWaterCalc.WaterMouthType.ZHENG_MU, "癸丑出水",
            listOf(
                XiangEntry("巽巳", "正生向", "旺去迎生，正库消水", true),
                XiangEntry("艮寅", "自生向", "绝处逢生，借库消水", true),
            )
        ),
        "艮寅" to XiangfaPlan(
            Element.METAL, "金局", SidaXiangfaWaterCalc.WaterMouthType.JUE, "艮寅出水",
            listOf(
                XiangEntry("乙辰", "正养向", "贵人禄马，绝位消水", true),
                XiangEntry("艮寅", "生向", "当面消水", false),
            )
        ),
        "甲卯" to XiangfaPlan(
            Element.METAL, "金局", SidaXiangfaWaterCalc.WaterMouthType.TAI, "水口在甲",
            listOf(
                XiangEntry("丙午", "旺向", "沐浴消水", true),
                XiangEntry("甲卯", "胎向", "胎方消水", true),
            )
        ),
    )

    // ── 阴局水口表 ──

    val yinMouths: Map<String, XiangfaPlan> = mapOf(
        "乙辰" to XiangfaPlan(
            Element.WATER, "水局", SidaXiangfaWaterCalc.WaterMouthType.ZHENG_MU, "乙辰出水",
            listOf(
                XiangEntry("壬子", "正旺向", "生来会旺，正库消水", true),
                XiangEntry("甲卯", "自旺向", "化死为旺，借库消水", true),
            )
        ),
        "巽巳" to XiangfaPlan(
            Element.WATER, "水局", SidaXiangfaWaterCalc.WaterMouthType.JUE, "巽巳出水",
            listOf(
                XiangEntry("乙辰", "正墓向", "两水夹出，绝位消水", true),
            )
        ),
        "丙午" to XiangfaPlan(
            Element.WATER, "水局", SidaXiangfaWaterCalc.WaterMouthType.TAI, "水口在丙",
            listOf(
                XiangEntry("巽巳", "生向", "沐浴消水", true),
                XiangEntry("癸丑", "墓向", "沐浴消水", true),
            )
        ),
        "丁未" to XiangfaPlan(
            Element.WOOD, "木局", SidaXiangfaWaterCalc.WaterMouthType.ZHENG_MU, "丁未出水",
            listOf(
                XiangEntry("甲卯", "正旺向", "生来会旺，正库消水", true),
                XiangEntry("丙午", "自旺向", "化死为旺，借库消水", true),
            )
        ),
        "坤申" to XiangfaPlan(
            Element.WOOD, "木局", SidaXiangfaWaterCalc.WaterMouthType.JUE, "坤申出水",
            listOf(
                XiangEntry("丁未", "正墓向", "两水夹出，绝位消水", true),
            )
        ),
        "庚酉" to XiangfaPlan(
            Element.WOOD, "木局", SidaXiangfaWaterCalc.WaterMouthType.TAI, "水口在庚",
            listOf(
                XiangEntry("坤申", "生向", "沐浴消水", true),
                XiangEntry("乙辰", "墓向", "沐浴消水", true),
            )
        ),
        "辛戌" to XiangfaPlan(
            Element.FIRE, "火局", SidaXiangfaWaterCalc.WaterMouthType.ZHENG_MU, "辛戌出水",
            listOf(
                XiangEntry("丙午", "正旺向", "生来会旺，正库消水", true),
                XiangEntry("庚酉", "自旺向", "化死为旺，借库消水", true),
            )
        ),
        "乾亥" to XiangfaPlan(
            Element.FIRE, "火局", SidaXiangfaWaterCalc.WaterMouthType.JUE, "乾亥出水",
            listOf(
                XiangEntry("辛戌", "正墓向", "两水夹出，绝位消水", true),
            )
        ),
        "壬子" to XiangfaPlan(
            Element.FIRE, "火局", SidaXiangfaWaterCalc.WaterMouthType.TAI, "水口在壬",
            listOf(
                XiangEntry("乾亥", "生向", "沐浴消水", true),
                XiangEntry("丁未", "墓向", "沐浴消水", true),
            )
        ),
        "癸丑" to XiangfaPlan(
            Element.METAL, "金局", SidaXiangfaWaterCalc.WaterMouthType.ZHENG_MU, "癸丑出水",
            listOf(
                XiangEntry("庚酉", "正旺向", "生来会旺，正库消水", true),
                XiangEntry("壬子", "自旺向", "化死为旺，借库消水", true),
            )
        ),
        "艮寅" to XiangfaPlan(
            Element.METAL, "金局", SidaXiangfaWaterCalc.WaterMouthType.JUE, "艮寅出水",
            listOf(
                XiangEntry("癸丑", "正墓向", "两水夹出，绝位消水", true),
            )
        ),
        "甲卯" to XiangfaPlan(
            Element.METAL, "金局", SidaXiangfaWaterCalc.WaterMouthType.TAI, "水口在甲",
            listOf(
                XiangEntry("艮寅", "生向", "沐浴消水", true),
                XiangEntry("辛戌", "墓向", "沐浴消水", true),
            )
        ),
    )

    // ── 山名替换表 ──

    /** 阳局：单山名对应的双山水口 */
    val yangTrigramStems: Map<String, String> = mapOf(
        "巽" to "乙辰",
        "丙" to "巽巳",
    )

    /** 阴局：单山名对应的双山水口 */
    val yinTrigramStems: Map<String, String> = mapOf(
        "巽" to "乙辰",
        "丙" to "巽巳",
        "庚" to "坤申",
        "壬" to "乾亥",
    )

    // ── 地支方位角 ──

    val directionDegrees: Map<String, Double> = mapOf(
        "子" to 0.0,
        "卯" to 90.0,
        "午" to 180.0,
        "酉" to 270.0,
    )

    // ── 核心算法 ──

    /**
     * 根据山向和度数查向法表返回水口信息。
     * 山向在替换表中时使用表中的双山，否则取包含该山名的双山。
     * 山向为子午卯酉之一且度数落在该线±2°内时不返回结果。
     */
    fun findWaterMouth(
        facingMountain: String,
        degrees: Double,
        juType: SidaXiangfaWaterCalc.JuType,
    ): XiangfaPlan? {
        // 检查是否在子午卯酉线±2°范围内
        val full = 360.0
        // Kotlin's % keeps the sign of the dividend, so the add-and-mod-again step maps negatives
        // into range: -5 gives -5, then 355, then 355; 725 gives 5.
        val normalized = ((degrees % full) + full) % full
        // All four lines are checked, and the loop only exits early on a match; a bearing near one
        // line with a different facing mountain simply continues to the table lookup.
        for ((key, value) in directionDegrees) {
            // This raw difference can be up to ±360, so it is not yet the angular distance.
            val diff = normalized - value
            // Takes the shorter way round the circle so the 子 line at 0° also catches bearings
            // just below 360: normalized 359 gives diff 359, and min(359, 1) is 1.
            val absDiff = min(abs(diff).toDouble(), (360.0 - abs(diff)).toDouble())
            // The bound is strict, so a bearing exactly 2.0° from a line is outside the band and
            // still gets a result. The inner test compares the whole facing name with a single
            // branch, so a name such as 壬子 never triggers this early return.
            if (absDiff < 2.0) {
                // 山向正好是该线对应的地支时不返回结果
                if (facingMountain == key) return null
            }
        }

        // The flag chooses both maps below together, so the replacement table and the plan table
        // always come from the same ju type.
        val isYang = juType == SidaXiangfaWaterCalc.JuType.YANG
        // The yin table also maps 庚 and 壬, so the same single mountain can resolve to different
        // double mountains depending on the ju type. Names not in the chosen table fall through to
        // the first sector in RingBuilder.SHUANGSHAN whose name contains them.
        val dragonDict = if (isYang) yangTrigramStems else yinTrigramStems
        // The yang and yin tables share the same twelve keys and elements but differ in the entry
        // directions, such as 坤申 正生向 versus 壬子 正旺向 for the 乙辰 mouth.
        val mouthDict = if (isYang) yangMouths else yinMouths

        // 先查替换表
        val stem = dragonDict[facingMountain] ?: run {
            // 不在替换表中，取名称包含该山名的双山
            RingBuilder.SHUANGSHAN.firstOrNull { it.name.contains(facingMountain) }?.name ?: return null
        }

        // Null can come from three places: the 2° guard, no SHUANGSHAN sector containing the name
        // (the return inside run exits the whole function), or a resolved key missing from the
        // chosen table, which Map.get reports as null rather than throwing.
        return mouthDict[stem]
    }
}
