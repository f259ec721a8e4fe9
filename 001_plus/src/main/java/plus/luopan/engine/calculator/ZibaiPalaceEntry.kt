/*
 * One palace of a flying-star chart: palace number, direction name and star number.
 */
package plus.luopan.engine.calculator

data class ZibaiPalaceEntry(
    val palace: Int,
    val direction: String,
    val star: Int
)
