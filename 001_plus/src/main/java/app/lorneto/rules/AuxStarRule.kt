/*
 * Builds rings from the sitting mountain and is registered under key 5. A blank sitting mountain
 * gives an empty list before calcEngine is checked. aux_star_fly builds a fly-star ring,
 * aux_star_water builds a sitting-water ring, and any other calcEngine gives null.
 */
package app.lorneto.rules

import app.lorneto.engine.ItemProvider
import app.lorneto.engine.PaipanContext
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildAuxStarRing
import plus.luopan.engine.data.buildSittingWaterRing

/**
 * 辅助星引擎
 *
 * calcEngine == "aux_star_fly" → 飞星环（天盘环类型偏移 7.5°）
 * calcEngine == "aux_star_water" → 纳水环
 * 需要 sittingMountain
 */
object AuxStarRule : ItemProvider {

    override fun listEntries(ringConfig: RingConfig, context: PaipanContext): List<Any>? {
        if (context.sittingMountain.isBlank()) return emptyList()
        return when (ringConfig.calcEngine) {
            "aux_star_fly" -> {
                // Only the two tianpan ring types start at 7.5. For example, ringTypeId
                // aux_star_tianpan passes 7.5 to buildAuxStarRing, and any other ring type passes
                // 0.0.
                val startStar = when (ringConfig.ringTypeId) {
                    "aux_star_tianpan", "fuxing_result_tianpan" -> 7.5
                    else -> 0.0
                }
                buildAuxStarRing(startStar, context.sittingMountain, )
            }
            "aux_star_water" -> buildSittingWaterRing(context.sittingMountain, )
            else -> null
        }
    }

    override fun getCount(): Int {
        return 5
    }
}
