/*
 * Chooses a ring builder by the ring type id. The auxiliary ring and the shengwang ring are built
 * from the facing mountain, both water-mouth rings are built from the sitting mountain, and
 * unlisted ids give null. The shengwang ring is built with the same arguments as the
 * sanhe_changsheng and sida_shuikou rings.
 */
package app.lorneto.rules

import app.lorneto.engine.ItemProvider
import app.lorneto.engine.PaipanContext
import plus.luopan.engine.calculator.ChangShengMountainCalc as ChangShengCalc
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildChangShengRing
import plus.luopan.engine.data.buildLongShuiXiangfaAuxRing
import plus.luopan.engine.data.buildShuikouAltRing
import plus.luopan.engine.data.buildShuikouRing

/**
 * 规则：龙水
 *
 * - 辅助标记环与生旺环以向山为准。
 * - 两种坐山水口环以坐山为准。
 */
object LongShuiRule : ItemProvider {
    override fun getCount(): Int = 17

    override fun listEntries(
        ringConfig: RingConfig,
        context: PaipanContext
    ): List<Any>? {
        // Both mountains are read before matching, even though each branch uses only one of them.
        val sm = context.sittingMountain
        val fm = context.facingMountain
        return when (ringConfig.ringTypeId) {
            "long_shui_xiangfa_aux" -> buildLongShuiXiangfaAuxRing(fm)
            "sida_shuikou_zuo_1" -> buildShuikouRing(sm)
            "sida_shuikou_zuo_2" -> buildShuikouAltRing(sm)
            "long_shui_shengwang" ->
                buildChangShengRing(fm, ChangShengCalc.WuxingSource.SIDA_JU, forFacing = false)
            else -> null
        }
    }
}
