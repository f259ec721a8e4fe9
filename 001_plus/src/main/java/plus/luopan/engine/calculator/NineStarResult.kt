/*
 * Result of NineStarCalc.calculate; @JvmField exposes mountainStars to Java as a plain field.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.NineStar

data class NineStarResult(
    val facingMountain: String,
    val sittingMountain: String,
    val centerStar: NineStar,
    val isForward: Boolean,
    val palaceStars: Map<Int, NineStar>,
    @JvmField
    val mountainStars: Map<String, NineStar>
)
