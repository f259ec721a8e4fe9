/*
 * Holds a stage's name, index, dizhi, shuangshan, start degree and Auspiciousness verdict.
 */
package plus.luopan.engine.calculator

data class XiangfaEntry(
    val stageName: String,
    val stageIndex: Int,
    val dizhi: String,
    val shuangshan: String,
    val startDeg: Double,
    val auspicious: XiangfaCalculator.Auspiciousness,
)
