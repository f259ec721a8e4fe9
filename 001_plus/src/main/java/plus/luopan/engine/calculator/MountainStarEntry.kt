/*
 * Pairs a mountain name with its nine star; toString prints it under the label SegmentEntry.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.NineStar

/**
 * 单个山名及其对应的九星。
 */
data class MountainStarEntry(
    val mountain: String,
    val nineStar: NineStar,
) {
    override fun toString(): String = "SegmentEntry(mountain=$mountain, nineStar=$nineStar)"
}
