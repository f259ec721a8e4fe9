/*
 * Holds a sector gua result: the start mountain actually used, the base Gua and the per-mountain
 * entries, all printed together by toString.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.Gua

/**
 * 扇卦计算结果。
 */
data class SectorGuaResult(
    /** 实际生效的起始山 */
    val effectiveStartMountain: String,
    /** 本卦 */
    val baseGua: Gua,
    /** 逐山条目 */
    val entries: List<SegmentEntry2>,
) {
    override fun toString(): String =
        "Result(effectiveStartMountain=$effectiveStartMountain, baseGua=$baseGua, entries=$entries)"
}
