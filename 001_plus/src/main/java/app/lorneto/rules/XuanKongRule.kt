/*
 * Handles only calcEngine xuan_kong and returns null otherwise. It builds the ring from the facing
 * mountain and the shared params map without checking for a blank mountain first, and it is
 * registered under key 3.
 */
package app.lorneto.rules

import app.lorneto.engine.ItemProvider
import app.lorneto.engine.PaipanContext
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildXuanKongRing
import plus.luopan.engine.data.goldColor

/**
 * 玄空引擎
 *
 * calcEngine == "xuan_kong" 时生效，需要 facingMountain 与 params
 */
object XuanKongRule : ItemProvider {

    override fun listEntries(ringConfig: RingConfig, context: PaipanContext): List<Any>? {
        if (ringConfig.calcEngine != "xuan_kong") return null
        val gold = goldColor
        return buildXuanKongRing(context.facingMountain, context.params)
    }

    override fun getCount(): Int {
        return 3
    }
}
