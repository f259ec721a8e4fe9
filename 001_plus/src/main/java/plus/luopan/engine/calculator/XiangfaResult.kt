package plus.luopan.engine.calculator

import plus.luopan.engine.calculator.XiangfaCalculator as SidaXiangfaCalc
import plus.luopan.engine.data.LuopanData.Element

/**
 * 三元四象计算结果。
 */
data class XiangfaResult(
    val facingMountain: String,
    val juType: SidaXiangfaCalc.JuType,
    val juElement: Element?,
    val entries: List<XiangfaEntry>
)
