/*
 * Holds a cell's label, colours, alpha and bold flag, with background optional; its text form
 * prints as CellUi.
 */
package plus.luopan.engine.data

/** 加粗版UI */
data class BoldCellUi(val label: String, val fg: Int, val bg: Int?, val alpha: Int, val bold: Boolean = true) {
    override fun toString(): String =
        "CellUi(label=$label, fg=$fg, bg=$bg, alpha=$alpha, bold=$bold)"
}
