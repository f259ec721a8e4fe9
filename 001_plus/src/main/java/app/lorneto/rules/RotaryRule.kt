/*
 * Serves four calcEngine values, dragon_rotary, nine_star, aux_star_fly and yang_gong_fan_gua, and
 * builds each from the sitting mountain. Every branch returns an empty list for a blank sitting
 * mountain before calling its builder. A null or unmatched calcEngine returns null. The object is
 * registered under key 8, and its nine_star and aux_star_fly branches match XuanKongFanGuaRule's,
 * which also use the sitting mountain and a start of 0.0.
 */
package app.lorneto.rules

import app.lorneto.engine.ItemProvider
import app.lorneto.engine.PaipanContext
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildAuxStarRing
import plus.luopan.engine.data.buildDragonRotaryRing
import plus.luopan.engine.data.buildStarRing
import plus.luopan.engine.data.buildYangGongRing
import plus.luopan.engine.data.goldColor

/**
 * 旋运引擎
 *
 * 包含（均需要 sittingMountain）：
 *   - 龙旋 (dragon_rotary)
 *   - 九星 (nine_star)
 *   - 飞星 (aux_star_fly)
 *   - 杨公翻卦 (yang_gong_fan_gua)
 */
object RotaryRule : ItemProvider {

    override fun listEntries(ringConfig: RingConfig, context: PaipanContext): List<Any>? {
        val engine = ringConfig.calcEngine ?: return null
        return when (engine) {
            "dragon_rotary" -> {
                if (context.sittingMountain.isBlank()) return emptyList()
                val gold = goldColor
                buildDragonRotaryRing(context.sittingMountain, )
            }
            "nine_star" -> {
                if (context.sittingMountain.isBlank()) return emptyList()
                val gold = goldColor
                buildStarRing(context.sittingMountain, )
            }
            "aux_star_fly" -> {
                if (context.sittingMountain.isBlank()) return emptyList()
                val gold = goldColor
                buildAuxStarRing(0.0, context.sittingMountain, )
            }
            "yang_gong_fan_gua" -> {
                if (context.sittingMountain.isBlank()) return emptyList()
                val gold = goldColor
                // buildYangGongRing receives the same leading 0.0 that buildAuxStarRing gets in
                // the branch above.
                buildYangGongRing(0.0, context.sittingMountain, )
            }
            else -> null
        }
    }

    override fun getCount(): Int {
        return 8
    }
}
