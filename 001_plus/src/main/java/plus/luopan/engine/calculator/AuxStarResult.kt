package plus.luopan.engine.calculator

import plus.luopan.engine.data.Gua

/**
 * 整体飞星盘计算结果。
 *
 * @param baseGua       基准卦（如：坐首卦）
 * @param starEntries   卦 → 星信息的映射
 */
data class AuxStarResult(
    val baseGua: Gua,
    val starEntries: Map<Int, AuxStarEntry>
)
