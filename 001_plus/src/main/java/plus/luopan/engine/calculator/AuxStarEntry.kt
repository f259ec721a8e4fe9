/*
 * Pairs a target Gua with a named star, its verdict and an xorMask.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.Gua

data class AuxStarEntry(
    val targetGua: Gua,
    val starName: String,
    val isAuspicious: Boolean,
    val xorMask: Int,
)
