/*
 * Turns a facing mountain and a ju type into twelve stage entries. The mountain's element comes
 * from ChangShengMountainCalc, and elementBranches gives the starting branch. The twelve branches
 * are then walked forward for YANG or backward for YIN, and each is paired in order with a name
 * and rating from yangXiangs or yinXiangs and with its ring sector from RingBuilder.SHUANGSHAN.
 * When the element or the start branch can't be resolved, the result carries an empty entry list.
 * The object holds only fixed tables.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.calculator.XiangfaCalculator as SidaXiangfaCalc
import plus.luopan.engine.data.LuopanData.Element
import plus.luopan.engine.data.RingBuilder

/**
 * 三元四象计算器。
 *
 * 阳向十二向：正生向、沐浴消水、冠带向、临官向、正旺向、衰方、病方、死方消水、
 *             正墓向、绝方消水、胎方消水、正养向
 * 阴向十二向：自生向、文库消水、冠带・阴、临官・阴、自旺向、衰方・阴、病方・阴、
 *             死方・阴、借库消水、绝方・阴、胎方・阴、变养向
 */
object XiangfaCalculator {

    /** 局类型：阳局或阴局 */
    enum class JuType {
        /**
         * This is a separate type from WaterMouthTable.JuType, so the two cannot be swapped for
         * each other.
         */
        YANG,

        YIN,
    }

    /** 吉凶分类 */
    enum class Auspiciousness {
        JI,
        XIONG,
        PING,
    }

    private val branches = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")
    /**
     * FIRE and EARTH both start at 寅, so for the same ju type their entries match and only the
     * reported element differs.
     */
    private val elementBranches = mapOf(
        Element.WATER to "申",
        Element.WOOD to "亥",
        Element.FIRE to "寅",
        Element.METAL to "巳",
        Element.EARTH to "寅",
    )
    // 阳向十二向
    private val yangXiangs = listOf(
        "正生向" to SidaXiangfaCalc.Auspiciousness.JI,
        "沐浴消水" to SidaXiangfaCalc.Auspiciousness.PING,
        "冠带向" to SidaXiangfaCalc.Auspiciousness.PING,
        "临官向" to SidaXiangfaCalc.Auspiciousness.PING,
        "正旺向" to SidaXiangfaCalc.Auspiciousness.JI,
        "衰方" to SidaXiangfaCalc.Auspiciousness.PING,
        "病方" to SidaXiangfaCalc.Auspiciousness.PING,
        "死方消水" to SidaXiangfaCalc.Auspiciousness.XIONG,
        "正墓向" to SidaXiangfaCalc.Auspiciousness.JI,
        "绝方消水" to SidaXiangfaCalc.Auspiciousness.XIONG,
        "胎方消水" to SidaXiangfaCalc.Auspiciousness.XIONG,
        "正养向" to SidaXiangfaCalc.Auspiciousness.JI,
    )
    // 阴向十二向
    private val yinXiangs = listOf(
        "自生向" to SidaXiangfaCalc.Auspiciousness.JI,
        "文库消水" to SidaXiangfaCalc.Auspiciousness.PING,
        "冠带·阴" to SidaXiangfaCalc.Auspiciousness.PING,
        "临官·阴" to SidaXiangfaCalc.Auspiciousness.PING,
        "自旺向" to SidaXiangfaCalc.Auspiciousness.JI,
        "衰方·阴" to SidaXiangfaCalc.Auspiciousness.PING,
        "病方·阴" to SidaXiangfaCalc.Auspiciousness.PING,
        "死方·阴" to SidaXiangfaCalc.Auspiciousness.XIONG,
        "借库消水" to SidaXiangfaCalc.Auspiciousness.JI,
        "绝方·阴" to SidaXiangfaCalc.Auspiciousness.XIONG,
        "胎方·阴" to SidaXiangfaCalc.Auspiciousness.XIONG,
        "变养向" to SidaXiangfaCalc.Auspiciousness.PING,
    )

    fun buildXiangfa(facingMountain: String, juType: SidaXiangfaCalc.JuType): XiangfaResult {
        val stages = ChangShengMountainCalc.stageNames
        val element = ChangShengMountainCalc.findElementByMountain(facingMountain)
            ?: return XiangfaResult(facingMountain, juType, null, emptyList())

        val growBranch = elementBranches[element]
            ?: return XiangfaResult(facingMountain, juType, element, emptyList())
        val startIdx = branches.indexOf(growBranch)
        // Guards against a start branch missing from branches; the resolved element is still
        // reported.
        if (startIdx < 0) return XiangfaResult(facingMountain, juType, element, emptyList())

        // YANG walks the branches forward and YIN backward; the same flag picks the name table.
        val isForward = juType == SidaXiangfaCalc.JuType.YANG

        val xiangList = if (isForward) yangXiangs else yinXiangs

        // Adding 120 keeps the value non-negative, since i is at most 11 and Kotlin's % keeps the
        // sign. From 申 (index 8), YIN step 1 gives (8-1+120)%12 = 7, 未, and YANG step 5 gives
        // 13%12 = 1, 丑.
        val entries = xiangList.mapIndexed { i, (name, aus) ->
            val dizhiIdx = if (isForward) (startIdx + i) % 12
                           else (startIdx - i + 120) % 12
            val dizhi = branches[dizhiIdx]
            // If no sector carries this branch, shuangshan falls back to the branch name and
            // startDeg to 0.0.
            val sector = RingBuilder.SHUANGSHAN.firstOrNull { it.dizhi == dizhi }
            XiangfaEntry(
                stageName = name,
                stageIndex = i,
                dizhi = dizhi,
                shuangshan = sector?.name ?: dizhi,
                startDeg = sector?.startDeg ?: 0.0,
                auspicious = aus
            )
        }
        return XiangfaResult(facingMountain, juType, element, entries)
    }
}
