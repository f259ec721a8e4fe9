/*
 * Maps three calcEngine values to ring builders and is registered under key 6. nine_star builds
 * from the facing mountain, dayounian builds from the sitting mountain, and aux_star_fly builds
 * from the facing mountain with a start of 0.0. Any other value, including a null calcEngine,
 * gives null.
 */
package app.lorneto.rules

import app.lorneto.engine.ItemProvider
import app.lorneto.engine.PaipanContext
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildAuxStarRing
import plus.luopan.engine.data.buildDayounianRing
import plus.luopan.engine.data.buildStarRing
import plus.luopan.engine.data.goldColor

/**
 * 混合星引擎
 *
 * calcEngine == "nine_star" / "dayounian" / "aux_star_fly"
 */
object MixedStarRule : ItemProvider {

    override fun listEntries(ringConfig: RingConfig, context: PaipanContext): List<Any>? {
        return when (ringConfig.calcEngine) {
            "nine_star" -> {
                val gold = goldColor
                buildStarRing(context.facingMountain, )
            }
            "dayounian" -> {
                val gold = goldColor
                buildDayounianRing(context.sittingMountain, )
            }
            "aux_star_fly" -> {
                // Only this branch checks for a blank mountain, and it returns an empty list
                // rather than null. The other two branches pass their mountain through unchecked.
                if (context.facingMountain.isBlank()) return emptyList()
                val gold = goldColor
                buildAuxStarRing(0.0, context.facingMountain, )
            }
            else -> null
        }
    }

    override fun getCount(): Int {
        return 6
    }
}
