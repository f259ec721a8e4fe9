/*
 * Serves xuan_kong_fan_gua, aux_star_fly and nine_star, all built from the sitting mountain, and
 * is registered under key 9. Each branch returns an empty list when that mountain is blank, and a
 * null or unmatched calcEngine returns null. Because providers are stored by key, key 9 reaches
 * this object, even though RotaryRule handles the same aux_star_fly and nine_star values under key
 * 8.
 */
package app.lorneto.rules

import app.lorneto.engine.ItemProvider
import app.lorneto.engine.PaipanContext
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildAuxStarRing
import plus.luopan.engine.data.buildStarRing
import plus.luopan.engine.data.buildXuanKongFanRing
import plus.luopan.engine.data.goldColor

/**
 * 玄空翻卦引擎
 *
 * 包含玄空翻卦 (xuan_kong_fan_gua)、飞星 (aux_star_fly)、九星 (nine_star)，均需要 sittingMountain。
 */
object XuanKongFanGuaRule : ItemProvider {

    override fun listEntries(ringConfig: RingConfig, context: PaipanContext): List<Any>? {
        val engine = ringConfig.calcEngine ?: return null
        return when (engine) {
            "xuan_kong_fan_gua" -> {
                if (context.sittingMountain.isBlank()) return emptyList()
                val gold = goldColor
                buildXuanKongFanRing(context.sittingMountain, )
            }
            "aux_star_fly" -> {
                if (context.sittingMountain.isBlank()) return emptyList()
                val gold = goldColor
                // The start here is always 0.0, unlike the 7.5 and -7.5 offsets that AuxStarRule
                // and NineStarRule apply for certain ring types.
                buildAuxStarRing(0.0, context.sittingMountain, )
            }
            "nine_star" -> {
                if (context.sittingMountain.isBlank()) return emptyList()
                val gold = goldColor
                buildStarRing(context.sittingMountain, )
            }
            else -> null
        }
    }

    override fun getCount(): Int {
        return 9
    }
}
