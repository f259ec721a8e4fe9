/*
 * Three star verdicts with display labels; NEUTRAL counts as not auspicious.
 */
package plus.luopan.engine.calculator

enum class DragonStarType(val label: String, val isAuspicious: Boolean) {
    AUSPICIOUS("吉", true),
    INAUSPICIOUS("凶", false),
    NEUTRAL("中", false),
}
