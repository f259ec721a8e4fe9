/*
 * Holds one palace number together with its direction label and its YearStar.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.YearStar

data class PalaceEntry(
    val palace: Int,
    val direction: String,
    val yearStar: YearStar
)
