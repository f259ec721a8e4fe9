/*
 * Handles only the ring type id sanhe_shuifa_mubu, passing the facing mountain to buildSanheRing.
 * For any other id, listEntries returns null and nothing is built.
 */
package app.lorneto.rules

import app.lorneto.engine.ItemProvider
import app.lorneto.engine.PaipanContext
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildSanheRing

/**
 * 规则：三合水法
 *
 * 以向山生成三合水法环。
 */
object SanheShuifaMubuRule : ItemProvider {
    override fun getCount(): Int = 18

    override fun listEntries(
        ringConfig: RingConfig,
        context: PaipanContext
    ): List<Any>? = when (ringConfig.ringTypeId) {
        "sanhe_shuifa_mubu" -> buildSanheRing(context.facingMountain)
        else -> null
    }
}
