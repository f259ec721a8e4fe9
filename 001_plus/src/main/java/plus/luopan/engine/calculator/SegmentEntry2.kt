/*
 * Pairs a mountain name with a nine star, and toString prints the label SegmentEntry.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.NineStar

data class SegmentEntry2(
    val mountain: String,
    val nineStar: NineStar
) {
    override fun toString(): String = "SegmentEntry(mountain=$mountain, nineStar=$nineStar)"
}
