/*
 * Groups named dragon star entries under one reference mountain and needle offset.
 */
package plus.luopan.engine.calculator

data class DragonStarResult(
    val referenceMountain: String,
    val needleOffset: Float,
    val mountainEntries: Map<String, DragonStarEntry>
)
