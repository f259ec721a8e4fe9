/*
 * Pairs a mountain with a nine star, and data-class equality over both fields lets it serve as a
 * map key.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.NineStar

data class SegmentKey(
    val mountain: String,
    val nineStar: NineStar
) {
    override fun toString(): String = "SegmentEntry(mountain=$mountain, nineStar=$nineStar)"
}
