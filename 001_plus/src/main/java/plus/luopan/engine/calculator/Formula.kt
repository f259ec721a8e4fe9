/*
 * Holds one formula as a single text string, with no parsing or checks.
 */
package plus.luopan.engine.calculator

data class Formula(
    val text: String
)
