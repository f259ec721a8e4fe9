package plus.luopan.engine.calculator

import plus.luopan.engine.calculator.WaterMouthTable as SidaXiangfaWaterCalc
import plus.luopan.engine.data.LuopanData.Element

/**
 * 三元消水十二向的可操作方案包装。
 */
data class XiangfaPlan(
    val juElement: Element,
    val juName: String,
    val waterMouthType: SidaXiangfaWaterCalc.WaterMouthType,
    val waterMouthText: String,
    val xiangList: List<XiangEntry>
)
