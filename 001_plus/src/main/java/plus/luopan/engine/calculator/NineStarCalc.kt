/*
 * Works out a nine-star flying chart from the name of a facing mountain. calculate looks up the
 * mountain and the palace it belongs to, then fills the nine palaces in the fixed flying order.
 * The stars run forward or backward depending on whether the name is in LuopanData.BRANCH_SET. It
 * then copies each palace's star onto the mountains grouped under that palace. The
 * palace-to-mountains grouping is built lazily once from LuopanData.MOUNTAINS and shared by every
 * call.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.LuopanData
import plus.luopan.engine.data.NineStar

object NineStarCalc {

    /**
     * Flying path: the centre first, then palaces 6, 7, 8, 9, 1, 2, 3, 4. Index i decides how far
     * the star is from the centre star.
     */
    private val palaceOrder = intArrayOf(5, 6, 7, 8, 9, 1, 2, 3, 4)

    // 二十四山所属宫位
    val mountainPalaces = mapOf(
        "壬" to 1, "子" to 1, "癸" to 1,
        "丑" to 8, "艮" to 8, "寅" to 8,
        "甲" to 3, "卯" to 3, "乙" to 3,
        "辰" to 4, "巽" to 4, "巳" to 4,
        "丙" to 9, "午" to 9, "丁" to 9,
        "未" to 2, "坤" to 2, "申" to 2,
        "庚" to 7, "酉" to 7, "辛" to 7,
        "戌" to 6, "乾" to 6, "亥" to 6
    )

    private val palaceMountains: Map<Int, List<String>> by lazy {
        mutableMapOf<Int, MutableList<String>>(
            1 to mutableListOf(),
            2 to mutableListOf(),
            3 to mutableListOf(),
            4 to mutableListOf(),
            5 to mutableListOf(),
            6 to mutableListOf(),
            7 to mutableListOf(),
            8 to mutableListOf(),
            9 to mutableListOf()
        ).apply {
            for (mountain in LuopanData.MOUNTAINS) {
                // Mountains without an entry in mountainPalaces are skipped. No mountain maps to
                // palace 5, so the centre list stays empty.
                mountainPalaces[mountain.name]?.let { get(it)?.add(mountain.name) }
            }
        }
    }

    @JvmStatic
    fun calculate(facingMountainName: String): NineStarResult {
        val facingMountain = LuopanData.findMountain(facingMountainName)
            ?: throw IllegalArgumentException("未知山名: $facingMountainName")
        val facingPalace = mountainPalaces[facingMountainName]
            ?: throw IllegalArgumentException("山 $facingMountainName 无宫位映射")

        // A name outside BRANCH_SET flies forward (star +1 per step). A name inside it flies
        // backward (star -1 per step).
        val isPlus = facingMountainName !in LuopanData.BRANCH_SET

        val palaceStars = mutableMapOf<Int, NineStar>()
        var step = 0
        for (i in palaceOrder.indices) {
            val palace = palaceOrder[i]
            // step always equals i, so state runs 0..8 forward or 0..-8 backward.
            val state = if (isPlus) step else -step
            step++
            val base = facingPalace - 1
            // Kotlin % keeps the sign of a negative state, and +90 keeps the sum non-negative
            // before the final % 9. For facing palace 9 (base 8): the centre gets star 9. Forward,
            // palace 6 gets (8+1+90)%9=0, which is star 1. Backward, palace 6 gets (8-1+90)%9=7,
            // which is star 8.
            val rawIdx = (base + state % 9 + 90) % 9
            val starNum = rawIdx + 1
            palaceStars[palace] = LuopanData.getNineStar(starNum)
        }

        val mountainStars = mutableMapOf<String, NineStar>()
        for (entry in palaceMountains) {
            val palace = entry.key
            val mountains = entry.value
            val star = palaceStars[palace] ?: continue
            for (mountain in mountains) {
                mountainStars[mountain] = star
            }
        }

        return NineStarResult(
            facingMountain = facingMountainName,
            sittingMountain = LuopanData.findMountainByDegree((facingMountain.centerDeg + 180.0) % 360.0).name,
            centerStar = palaceStars[5]!!,
            isForward = isPlus,
            palaceStars = palaceStars,
            mountainStars = mountainStars
        )
    }
}
