/*
 * Carries the output of SittingMountainCalc.calculate: the sitting name, whether it is in
 * BRANCH_SET, and one entry per mountain in MOUNTAINS order.
 */
package plus.luopan.engine.calculator

/**
 * 坐山九星计算结果。
 */
data class SittingMountainResult(
    /** 坐山 */
    val sittingMountain: String,
    /** 坐山是否属阴 */
    val isYinSitting: Boolean,
    /** 24 山各自的九星 */
    val entries: List<MountainStarEntry>,
) {
    override fun toString(): String =
        "Result(sittingMountain=$sittingMountain, isYinSitting=$isYinSitting, entries=$entries)"
}
