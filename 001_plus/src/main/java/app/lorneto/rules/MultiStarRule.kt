/*
 * Picks a ring builder by calcEngine and is registered under key 4. The zibai month and zibai year
 * cases read only the params map, while nine_star and aux_star_fly use the facing mountain,
 * exactly as MixedStarRule's branches do. A null calcEngine returns null at once through the
 * elvis, and an unknown one falls through the when to null.
 */
package app.lorneto.rules

import app.lorneto.engine.ItemProvider
import app.lorneto.engine.PaipanContext
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildAuxStarRing
import plus.luopan.engine.data.buildStarRing
import plus.luopan.engine.data.buildZibaiMonthRing
import plus.luopan.engine.data.buildZibaiYearRing
import plus.luopan.engine.data.goldColor

/**
 * 杂项星盘引擎
 *
 * 包含紫白月星、紫白年星、九星、飞星（九星与飞星按 facingMountain 排）。
 */
object MultiStarRule : ItemProvider {

    override fun listEntries(ringConfig: RingConfig, context: PaipanContext): List<Any>? {
        val engine = ringConfig.calcEngine ?: return null
        return when (engine) {
            "zibai_month" -> {
                val gold = goldColor
                buildZibaiMonthRing(context.params, )
            }
            "nine_star" -> {
                val gold = goldColor
                buildStarRing(context.facingMountain, )
            }
            "zibai_year" -> {
                val gold = goldColor
                buildZibaiYearRing(context.params, )
            }
            "aux_star_fly" -> {
                // A blank facing mountain makes listEntries itself return an empty list, skipping
                // the builder.
                if (context.facingMountain.isBlank()) return emptyList()
                val gold = goldColor
                buildAuxStarRing(0.0, context.facingMountain, )
            }
            else -> null
        }
    }

    override fun getCount(): Int {
        return 4
    }
}
