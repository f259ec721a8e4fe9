package plus.luopan.engine.calculator

import plus.luopan.engine.data.NineStar

/**
 * One mountain of [EffectiveStartResult] with the nine star dispatched to it.
 */
data class EffectiveStartEntry(
    val mountain: String,
    val nineStar: NineStar,
)
