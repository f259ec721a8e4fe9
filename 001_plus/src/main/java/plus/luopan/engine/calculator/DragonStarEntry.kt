/*
 * Holds one mountain's nine star, dragon type and needle offset.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.NineStar

data class DragonStarEntry(
    val mountainName: String,
    val nineStar: NineStar,
    val dragonType: DragonStarType,
    val needleOffset: Float
)
