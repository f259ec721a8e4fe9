/*
 * Colours the mountain ring by how each mountain's five-element type relates to a base element.
 * buildVerdicts runs over LuopanData.MOUNTAINS and picks one verdict for each mountain from the
 * generating and overcoming cycles. It then returns one 15° RingSegment per mountain, labelled,
 * coloured and shaded by that verdict. The boolean switches the label suffix between water (水) and
 * sand (砂).
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.LuopanData
import plus.luopan.engine.data.LuopanData.Element
import plus.luopan.engine.data.RingSegment

object SandShaCalc {

    /**
     * Generating cycle: each key element produces its value element.
     */
    private val generatingPairs = mapOf(
        Element.WOOD to Element.FIRE,
        Element.FIRE to Element.EARTH,
        Element.EARTH to Element.METAL,
        Element.METAL to Element.WATER,
        Element.WATER to Element.WOOD
    )

    /**
     * Overcoming cycle: each key element restrains its value element.
     */
    private val overcomingPairs = mapOf(
        Element.WOOD to Element.EARTH,
        Element.EARTH to Element.WATER,
        Element.WATER to Element.FIRE,
        Element.FIRE to Element.METAL,
        Element.METAL to Element.WOOD
    )

    fun buildVerdicts(base: Element, z: Boolean): List<RingSegment> {
        val prefix = if (z) "水" else "砂"

        return LuopanData.MOUNTAINS.map { mtn ->
            val verdict = when {
                base == mtn.element -> ShaVerdict.WANG
                generatingPairs[mtn.element] == base -> ShaVerdict.SHENG
                generatingPairs[base] == mtn.element -> ShaVerdict.XIE
                overcomingPairs[base] == mtn.element -> ShaVerdict.CAI
                overcomingPairs[mtn.element] == base -> ShaVerdict.SHA
                else -> ShaVerdict.WANG
            }
            // Background alpha follows the auspicious level. Level 2 is strongest and level 0 is
            // faintest. The else branch covers levels no verdict currently uses.
            val alpha = when (verdict.auspiciousLevel) {
                2 -> 70
                1 -> 55
                0 -> 30
                -1 -> 35
                -2 -> 45
                else -> 30
            }
            RingSegment(
                label = "${verdict.label}$prefix",
                startDeg = mtn.centerDeg - 7.5,
                spanDeg = 15.0,
                color = verdict.color.toInt(),
                bgAlpha = alpha,
                isBold = verdict.auspiciousLevel > 0
            )
        }
    }

    private enum class ShaVerdict(
        val label: String,
        val color: Long,
        val auspiciousLevel: Int
    ) {
        SHENG("生氣", 0xFF4CAF50, 2),
        WANG("旺氣", 0xFF00BCD4, 1),
        CAI("財氣", 0xFFFFC107, 1),
        SHA("煞氣", 0xFFE53935, -2),
        XIE("泄氣", 0xFF78909C, -1)
    }
}
