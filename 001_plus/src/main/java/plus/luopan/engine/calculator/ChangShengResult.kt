package plus.luopan.engine.calculator

import plus.luopan.engine.calculator.ChangShengMountainCalc as ChangShengCalc
import plus.luopan.engine.data.LuopanData.Element

/**
 * 一次长生计算结果。
 *
 * @param mountainName  山名（"子" / "壬" 等）
 * @param source        所用五行来源
 * @param entries       ChangShengEntry 列表
 */
data class ChangShengResult(
    val mountainName: String,
    val source: ChangShengCalc.WuxingSource,
    val entries: List<ChangShengEntry>,
    val element: Element? = null,
    val forward: Boolean = true
)
