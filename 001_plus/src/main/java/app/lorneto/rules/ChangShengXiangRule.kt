/*
 * Picks a ring builder by the ring type id and passes it the facing mountain from the context. The
 * forward ring uses the SIDA_JU wuxing source with forFacing true, and the reverse ring needs only
 * the mountain.
 */
package app.lorneto.rules

import app.lorneto.engine.ItemProvider
import app.lorneto.engine.PaipanContext
import plus.luopan.engine.calculator.ChangShengMountainCalc as ChangShengCalc
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildChangShengRing
import plus.luopan.engine.data.buildFacingReverseRing

/**
 * 规则：长生向
 *
 * 以向山生成十二长生环（chang_sheng_xiang）或其反向环（chang_sheng_xiang_reverse）。
 */
object ChangShengXiangRule : ItemProvider {
    override fun getCount(): Int = 11

    override fun listEntries(
        ringConfig: RingConfig,
        context: PaipanContext
    ): List<Any>? {
        val fm = context.facingMountain
        // Ids are compared by exact string equality, and any other id returns null.
        return when (ringConfig.ringTypeId) {
            "chang_sheng_xiang" ->
                buildChangShengRing(fm, ChangShengCalc.WuxingSource.SIDA_JU, forFacing = true)
            "chang_sheng_xiang_reverse" ->
                buildFacingReverseRing(fm)
            else -> null
        }
    }
}
