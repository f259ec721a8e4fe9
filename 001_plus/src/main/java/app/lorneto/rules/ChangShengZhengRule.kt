/*
 * Chooses one of two builders by the ring type id and gives each only the facing mountain. Any
 * unlisted id returns null, and the sitting mountain and bearing are never read.
 */
package app.lorneto.rules

import app.lorneto.engine.ItemProvider
import app.lorneto.engine.PaipanContext
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildChangShengZhengRing
import plus.luopan.engine.data.buildWuxingLiuqinRing

/**
 * 规则：长生正向与五行六亲
 *
 * 两种环均以向山为准。
 */
object ChangShengZhengRule : ItemProvider {
    override fun getCount(): Int = 12

    override fun listEntries(
        ringConfig: RingConfig,
        context: PaipanContext
    ): List<Any>? {
        val fm = context.facingMountain
        return when (ringConfig.ringTypeId) {
            "chang_sheng_zheng" -> buildChangShengZhengRing(fm)
            "wuxing_liuqin" -> buildWuxingLiuqinRing(fm)
            else -> null
        }
    }
}
