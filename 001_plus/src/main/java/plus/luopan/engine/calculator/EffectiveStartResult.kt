/*
 * Holds an effective start mountain, its base gua and a list of entries.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.Gua

data class EffectiveStartResult(
    val effectiveStartMountain: String,
    val baseGua: Gua,
    val entries: List<EffectiveStartEntry>
) {
    /**
     * Prints with the shorter label Result rather than the class name.
     */
    override fun toString(): String =
        "Result(effectiveStartMountain=$effectiveStartMountain, baseGua=$baseGua, entries=$entries)"
}
