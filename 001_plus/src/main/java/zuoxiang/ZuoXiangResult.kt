package zuoxiang

import plus.luopan.engine.data.Mountain

/**
 * 坐向计算结果：向山、坐山及各自的实测度数。
 */
data class ZuoXiangResult(
    val facing: Mountain,
    val sitting: Mountain,
    val facingDeg: Double,
    val sittingDeg: Double
)
