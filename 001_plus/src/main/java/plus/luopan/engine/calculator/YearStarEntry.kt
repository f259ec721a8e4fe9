/*
 * Records one palace's number, direction name and assigned year star.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.YearStar

data class YearStarEntry(
    val palace: Int,       // 宫位编号
    val direction: String,  // 宫位方向名称
    val yearStar: YearStar  // 流年星
)
