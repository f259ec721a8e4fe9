/*
 * Builds only one ring. For the id sanhe_changsheng it calls buildChangShengRing with the facing
 * mountain, the SIDA_JU source and forFacing false, which are the arguments LongShuiRule uses for
 * long_shui_shengwang. Every other id yields null.
 */
package app.lorneto.rules

import app.lorneto.engine.ItemProvider
import app.lorneto.engine.PaipanContext
import plus.luopan.engine.calculator.ChangShengMountainCalc as ChangShengCalc
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildChangShengRing

/**
 * 规则：三合长生
 *
 * 以向山生成十二长生环（四大局五行，非朝向模式）。
 */
object SanheChangshengRule : ItemProvider {
    override fun getCount(): Int = 16

    override fun listEntries(
        ringConfig: RingConfig,
        context: PaipanContext
    ): List<Any>? = when (ringConfig.ringTypeId) {
        "sanhe_changsheng" ->
            buildChangShengRing(
                context.facingMountain, ChangShengCalc.WuxingSource.SIDA_JU, forFacing = false
            )
        else -> null
    }
}
