/*
 * Handles only calcEngine eight_mansions and returns null for anything else. It passes the sitting
 * mountain and the shared mutable params map to buildEightMansionsRing without checking for a
 * blank mountain first, and it is registered under key 2.
 */
package app.lorneto.rules

import app.lorneto.engine.ItemProvider
import app.lorneto.engine.PaipanContext
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildEightMansionsRing
import plus.luopan.engine.data.goldColor

/**
 * 八宅引擎
 *
 * calcEngine == "eight_mansions" 时生效，需要 sittingMountain
 */
object EightMansionsRule : ItemProvider {

    override fun listEntries(ringConfig: RingConfig, context: PaipanContext): List<Any>? {
        if (ringConfig.calcEngine != "eight_mansions") return null
        val gold = goldColor
        return buildEightMansionsRing(context.sittingMountain, context.params)
    }

    override fun getCount(): Int {
        return 2
    }
}
