/*
 * Annual and monthly charts; month fields are nullable, though calculate always fills them.
 */
package plus.luopan.engine.calculator

data class ZibaiResult(
    val year: Int,
    val yearStar: Int,
    val month: Int?,
    val monthStar: Int?,
    val yearPalaces: Map<Int, ZibaiPalaceEntry>,
    val monthPalaces: Map<Int, ZibaiPalaceEntry>?
)
