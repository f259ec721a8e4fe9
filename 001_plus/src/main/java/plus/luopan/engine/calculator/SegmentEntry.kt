/*
 * Pairs one mountain name with the NineStar set against it.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.NineStar

data class SegmentEntry(
    val mountain: String,
    val nineStar: NineStar,
)
