package plus.luopan.engine.calculator

import plus.luopan.engine.data.Gua

/**
 * 坐山起卦结果。
 *
 * @property sittingMountain 坐山名
 * @property houseGua        宅卦
 * @property entries         按宫位编号排列的八宅宫位
 */
data class SittingGuaResult(
    val sittingMountain: String,
    val houseGua: Gua,
    val entries: Map<Int, PalaceEntry>,
) {
    /**
     * The printed label is "Result", not the class name, so log output cannot tell this apart from
     * other results by prefix.
     */
    override fun toString(): String =
        "Result(sittingMountain=$sittingMountain, houseGua=$houseGua, entries=$entries)"
}
