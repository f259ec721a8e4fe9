/*
 * Builds nine-star rings from the sitting mountain and is registered under key 7. A blank sitting
 * mountain gives an empty list for every calcEngine. aux_star_fly builds a fly-star ring, starting
 * at -7.5 for the two renpan ring types and at 0.0 otherwise. nine_star shifts the sitting
 * mountain by 7.5 degrees and builds from the mountain found at that bearing.
 */
package app.lorneto.rules

import app.lorneto.engine.ItemProvider
import app.lorneto.engine.PaipanContext
import plus.luopan.engine.data.LuopanData
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildAuxStarRing
import plus.luopan.engine.data.buildStarRing
import plus.luopan.engine.data.goldColor

/**
 * 人盘九星引擎
 *
 * 九星按坐山中心度数加 7.5° 所落的山位排盘；人盘飞星环偏移 -7.5°。
 */
object NineStarRule : ItemProvider {

    override fun listEntries(ringConfig: RingConfig, context: PaipanContext): List<Any>? {
        if (context.sittingMountain.isBlank()) return emptyList()
        return when (ringConfig.calcEngine) {
            "aux_star_fly" -> {
                val startStar = when (ringConfig.ringTypeId) {
                    "nine_star_sha_renpan", "nine_star_result_renpan" -> -7.5
                    else -> 0.0
                }
                buildAuxStarRing(startStar, context.sittingMountain, )
            }
            "nine_star" -> {
                // An unknown sitting mountain name returns an empty list rather than null.
                val mountain = LuopanData.findMountain(context.sittingMountain) ?: return emptyList()
                // Adding 360 before the modulo keeps the bearing within 0 to 360. For example, a
                // centerDeg of 355 gives (355 + 7.5 + 360) % 360 = 2.5.
                val renpanBearing = (mountain.centerDeg + 7.5 + 360.0) % 360.0
                val renpanMountain = LuopanData.findMountainByDegree(renpanBearing)
                val gold = goldColor
                buildStarRing(renpanMountain.name, )
            }
            else -> null
        }
    }

    override fun getCount(): Int {
        return 7
    }
}
