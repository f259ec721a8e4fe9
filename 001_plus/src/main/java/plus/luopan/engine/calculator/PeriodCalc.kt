/*
 * Builds a 玄空 chart. calculate resolves the sitting mountain opposite the facing and looks up both
 * palaces in NineStarCalc.mountainPalaces. It calls flyMap three times: once for the period plate,
 * then once each for the mountain and facing plates, seeded from the period stars in the sitting
 * and facing palaces. The three plates are merged per palace, and where the current period lands
 * in them picks the pattern.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.LuopanData

/**
 * 玄空飞星计算器 ── 给定元运（period 1~9）+ 向首，输出九宫运盘、山盘、向盘及格局。
 */
object PeriodCalc {

    /** 九宫飞星顺序：5 → 6 → 7 → 8 → 9 → 1 → 2 → 3 → 4 */
    val flyOrder: IntArray = intArrayOf(5, 6, 7, 8, 9, 1, 2, 3, 4)

    /** 宫号 → 方位名（用于 [XuanKongPalaceEntry.direction]）。 */
    val palaceNames: Map<Int, String> = mapOf(
        1 to "北", 2 to "西南", 3 to "东", 4 to "东南",
        5 to "中宫", 6 to "西北", 7 to "西", 8 to "东北", 9 to "南",
    )

    /**
     * 主入口 ── 返回九宫运盘 / 山盘 / 向盘与格局判定。
     *
     * @param period 元运 1~9
     * @param facingMountainName 向首山名
     */
    fun calculate(period: Int, facingMountainName: String): XuanKongResult {
        val facingMtn = LuopanData.findMountain(facingMountainName)
            ?: throw IllegalArgumentException("未知山名: $facingMountainName")
        // The opposite degree wraps at 360, so a facing centred at 350 looks up the mountain at
        // 170.
        val sittingMtn = LuopanData.findMountainByDegree((facingMtn.centerDeg + 180.0) % 360.0)

        val mtnPalace = NineStarCalc.mountainPalaces
        val facingPalace = mtnPalace[facingMountainName]
            ?: throw IllegalArgumentException("山 $facingMountainName 无宫位映射")
        val sittingName = sittingMtn.name
        val sittingPalace = mtnPalace[sittingName]
            ?: throw IllegalArgumentException("山 $sittingName 无宫位映射")

        // 1) 运盘：当运入中宫顺飞
        val centerFly = flyMap(period, clockwise = true)
        // 2) 山盘：坐山宫的运星入中，按坐山定顺逆
        val sittingFromCenter = centerFly[sittingPalace]!!
        // The !! lookups assume mountainPalaces yields a palace from 1 to 9, the only keys flyMap
        // fills. A mountain in BRANCH_SET flies backwards and any other mountain flies forwards,
        // for both the mountain and the facing plate.
        val sittingFly = flyMap(
            sittingFromCenter,
            clockwise = sittingName !in LuopanData.BRANCH_SET,
        )
        // 3) 向盘：向首宫的运星入中，按向首定顺逆
        val facingFromCenter = centerFly[facingPalace]!!
        val facingFly = flyMap(
            facingFromCenter,
            clockwise = facingMountainName !in LuopanData.BRANCH_SET,
        )

        // 九宫三盘合成（按宫号 1~9 排列）
        val allPlates = LinkedHashMap<Int, XuanKongPalaceEntry>()
        // Iterating 1..9 into a LinkedHashMap keeps the palaces in palace-number order rather than
        // fly order.
        for (p in 1..9) {
            allPlates[p] = XuanKongPalaceEntry(
                palace = p,
                direction = palaceNames[p] ?: "",
                periodStar = centerFly[p]!!,
                mountainStar = sittingFly[p]!!,
                facingStar = facingFly[p]!!,
            )
        }

        // 4) 格局判定：当运山星 / 向星落在坐宫或向宫
        val sittingAtFacing = sittingFly[facingPalace]
        val sittingAtSitting = sittingFly[sittingPalace]
        val facingAtFacing = facingFly[facingPalace]
        val facingAtSitting = facingFly[sittingPalace]
        // The branches are tried in order, so when the mountain star is at the sitting palace and
        // the facing star is at the facing palace, WANG_SHAN_WANG_XIANG wins even if a later
        // branch would also match.
        val extraPattern = when {
            // 山星到坐、向星到向
            sittingAtSitting == period && facingAtFacing == period -> XuanKongPattern.WANG_SHAN_WANG_XIANG
            // 山星到向、向星到坐
            sittingAtFacing == period && facingAtSitting == period -> XuanKongPattern.SHANG_SHAN_XIA_SHUI
            // 山星、向星同到向
            sittingAtFacing == period && facingAtFacing == period -> XuanKongPattern.SHUANG_XING_DAO_XIANG
            // 山星、向星同到坐
            sittingAtSitting == period && facingAtSitting == period -> XuanKongPattern.SHUANG_XING_DAO_ZUO
            else -> XuanKongPattern.OTHER
        }

        return XuanKongResult(
            period = period,
            sittingMountain = sittingName,
            facingMountain = facingMountainName,
            palaces = allPlates,
            pattern = extraPattern,
            mountainStarForward = sittingName !in LuopanData.BRANCH_SET,
            facingStarForward = facingMountainName !in LuopanData.BRANCH_SET,
        )
    }

    /**
     * 给定入中星 startPeriod + 是否顺行，按 [flyOrder] 生成九宫飞星（宫号 → 星）。
     */
    fun flyMap(startPeriod: Int, clockwise: Boolean): LinkedHashMap<Int, Int> {
        // Entries are inserted in flyOrder, so iteration follows the fly path starting at palace
        // 5.
        val map = LinkedHashMap<Int, Int>()
        var step = 0
        for (palace in flyOrder) {
            // Kotlin % keeps the sign of the dividend, so adding 90 (a multiple of 9) keeps the
            // sum non-negative without shifting the result. For example, start 8 backwards gives
            // palace 5 → 8 and palace 6 → 7, while start 8 forwards gives palace 6 → 9 and palace
            // 7 → 1.
            val star = ((if (clockwise) step else -step) % 9 + startPeriod - 1 + 90) % 9 + 1
            map[palace] = star
            step++
        }
        return map
    }
}
