package plus.luopan.engine.calculator

import plus.luopan.engine.calculator.ChangShengMountainCalc as ChangShengCalc

/**
 * 长生计算结果的单项条目。
 */
data class ChangShengEntry(
    val stageName: String,
    val stageIndex: Int,
    val dizhi: String,
    val shuangshan: String,
    val startDeg: Double,
    val auspicious: ChangShengCalc.Auspiciousness
)
