/*
 * Holds one sector's effective starting mountain, base Gua and its mountain-by-mountain nine-star
 * entries.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.Gua

data class SectorResult(
    val effectiveStartMountain: String,
    val baseGua: Gua,
    val entries: List<SegmentEntry>,
) {
    /**
     * The output is labelled Result, not SectorResult.
     */
    override fun toString(): String =
        "Result(effectiveStartMountain=$effectiveStartMountain, baseGua=$baseGua, entries=$entries)"
}
