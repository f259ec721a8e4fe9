/*
 * Assigns one of the nine stars to each of the 24 mountains for a given sitting. calculate finds
 * the pair containing the sitting mountain and picks the yin or yang index table by BRANCH_SET
 * membership. It walks all 12 pairs starting from that pair and copies each pair's star to both of
 * its mountains. The result lists them in LuopanData.MOUNTAINS order.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.LuopanData
import plus.luopan.engine.data.NineStar

/**
 * 坐山九星计算器 ── 从坐山所属的山对起，依次给 12 对山排入九星；
 * 每对两山共用一星，输出 24 山的九星。
 */
object SittingMountainCalc {

    /** 12 对山：每个地支与其后一山成对。 */
    val mountainPairs: List<Pair<String, String>> = listOf(
        "子" to "癸",
        "丑" to "艮",
        "寅" to "甲",
        "卯" to "乙",
        "辰" to "巽",
        "巳" to "丙",
        "午" to "丁",
        "未" to "坤",
        "申" to "庚",
        "酉" to "辛",
        "戌" to "乾",
        "亥" to "壬",
    )

    /** 坐山在 [LuopanData.BRANCH_SET] 中时，从所属对起依次取用的九星序号。 */
    val yinStarIndices: IntArray = intArrayOf(
        6, 7, 3, 6, 1, 2,
        6, 8, 4, 6, 5, 0,
    )

    /** 其余坐山从所属对起依次取用的九星序号。 */
    val yangStarIndices: IntArray = intArrayOf(
        6, 0, 5, 6, 4, 8,
        6, 2, 1, 6, 3, 7,
    )

    /**
     * @param sittingMountainName 坐山山名，不可为空
     */
    fun calculate(sittingMountainName: String): SittingMountainResult {
        require(sittingMountainName.isNotBlank()) { "sittingMountainName 不能为空" }

        // 找所属对
        val matchedIdx = mountainPairs.indexOfFirst {
            it.first == sittingMountainName || it.second == sittingMountainName
        }
        require(matchedIdx >= 0) { "未知山名或无 12 对映射: $sittingMountainName" }

        val isTrueYin = sittingMountainName in LuopanData.BRANCH_SET
        val starIndices = if (isTrueYin) yinStarIndices else yangStarIndices

        // 从所属对起依次排入 12 对山的九星
        val pairStars = arrayOfNulls<NineStar>(mountainPairs.size)
        val n = mountainPairs.size
        for (step in 0 until n) {
            val pairIdx = (matchedIdx + step) % mountainPairs.size
            // The table is read by offset from the sitting pair. For sitting 甲, pair 寅/甲 takes
            // starIndices[0], 卯/乙 takes [1] and 丑/艮 takes [11]. Both tables put index 6 at offsets
            // 0, 3, 6 and 9.
            pairStars[pairIdx] = LuopanData.NINE_STARS[starIndices[step]]
        }

        // 每对两山共用一星
        val starByMountain = HashMap<String, NineStar>(24)
        // Every name in MOUNTAINS must appear in mountainPairs, otherwise the !! in the output
        // mapping throws.
        mountainPairs.forEachIndexed { index, (first, second) ->
            val star = pairStars[index]!!
            starByMountain[first] = star
            starByMountain[second] = star
        }

        // 按 24 山顺序输出
        val sittingEntries = LuopanData.MOUNTAINS.map { mountain ->
            MountainStarEntry(mountain.name, starByMountain[mountain.name]!!)
        }

        return SittingMountainResult(sittingMountainName, isTrueYin, sittingEntries)
    }
}
