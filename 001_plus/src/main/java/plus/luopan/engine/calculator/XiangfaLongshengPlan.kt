/*
 * Carries one plan as plain data: the ju element and name, a DirectionCalc XiangfaType with its
 * name, the facing mountain, the long, feng, xiang and quShui cell labels, and a verse string.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.calculator.DirectionCalc as XiangfaLongshengCalc
import plus.luopan.engine.data.LuopanData

data class XiangfaLongshengPlan(
    val juElement: LuopanData.Element,
    val juName: String,
    val xiangfaType: XiangfaLongshengCalc.XiangfaType,
    val xiangfaName: String,
    val facingMountain: String,
    val longCell: String,
    val fengCell: String,
    val xiangCell: String,
    val quShuiCell: String,
    val hudVerse: String
)
