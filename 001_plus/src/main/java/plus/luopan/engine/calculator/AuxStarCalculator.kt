package plus.luopan.engine.calculator

import plus.luopan.engine.data.Gua
import plus.luopan.engine.data.LuopanData

/**
 * 整体飞星盘的数学引擎。
 *
 * 以基准卦与各卦的爻位型按位异或，所得 0~7 即为辅星索引。
 */
object AuxStarCalculator {

    // 辅星表，索引 0~7，值为辅星名与吉凶。
    private val auxStars = arrayOf(
        AuxStar("辅弼", isAuspicious = true),
        AuxStar("武曲", isAuspicious = true),
        AuxStar("破军", isAuspicious = false),
        AuxStar("文曲", isAuspicious = false),
        AuxStar("贪狼", isAuspicious = true),
        AuxStar("廉贞", isAuspicious = false),
        AuxStar("巨门", isAuspicious = true),
        AuxStar("禄存", isAuspicious = false)
    )

    /**
     * 根据基准卦构建各卦的辅星信息。
     *
     * @param sittingMountainName 坐首山名（如 "坤", "巳"）
     * @return 完整的飞星计算结果
     * @throws IllegalArgumentException 如果无法为该山确定基准卦
     */
    fun buildAuxStarResult(sittingMountainName: String): AuxStarResult {
        val baseGua = LuopanData.findBaguaNearMountain(sittingMountainName)
            ?: throw IllegalArgumentException(
                "无法为山 $sittingMountainName 确定基准卦"
            )

        val baseYinCount = computeStarIndex(baseGua)

        val entries = mutableMapOf<Int, AuxStarEntry>()
        for (targetGua in LuopanData.BAGUA_LIST) {
            val targetYinCount = computeStarIndex(targetGua)
            // XOR of two 3-bit line patterns always lands in 0..7, so it always indexes auxStars.
            // The base gua against itself gives 0 (辅弼). A base of 1 and a target of 7 give 6 (巨门).
            val starIdx = targetYinCount xor baseYinCount
            val star = auxStars[starIdx]
            // Keyed by luoshuNumber, so a later gua with the same number replaces an earlier one.
            // xorMask here holds the star index.
            entries[targetGua.luoshuNumber] = AuxStarEntry(
                targetGua = targetGua,
                starName = star.name,
                isAuspicious = star.isAuspicious,
                xorMask = starIdx
            )
        }

        return AuxStarResult(baseGua = baseGua, starEntries = entries)
    }

    /** 计算一卦的爻位型——第 i 爻为 true 时置第 i 位（值域 0~7）。 */
    private fun computeStarIndex(gua: Gua): Int {
        var total = 0
        // Needs at least three yaoLines. Entries past index 2 are ignored.
        if (gua.yaoLines[0]) total += 1
        if (gua.yaoLines[1]) total += 2
        if (gua.yaoLines[2]) total += 4
        return total
    }
}
