/*
 * Holds one cell's label, foreground, background and alpha; here the background is required.
 */
package plus.luopan.engine.data

data class CellUi(val label: String, val fg: Int, val bg: Int, val alpha: Int)
