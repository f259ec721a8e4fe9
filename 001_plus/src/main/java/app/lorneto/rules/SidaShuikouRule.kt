/*
 * Routes three ring type ids to builders. The two water-mouth rings read the sitting mountain,
 * mapped exactly as in LongShuiRule. The sida_shuikou ring is a chang sheng ring built from the
 * facing mountain with SIDA_JU and forFacing false. Other ids return null.
 */
package app.lorneto.rules

import app.lorneto.engine.ItemProvider
import app.lorneto.engine.PaipanContext
import plus.luopan.engine.calculator.ChangShengMountainCalc as ChangShengCalc
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildChangShengRing
import plus.luopan.engine.data.buildShuikouAltRing
import plus.luopan.engine.data.buildShuikouRing

/**
 * 规则：四大水口
 *
 * - 两种坐山水口环以坐山为准。
 * - 四大水口长生环以向山为准。
 */
object SidaShuikouRule : ItemProvider {
    /**
     * A fixed value, unaffected by the ring config or the context.
     */
    override fun getCount(): Int = 13

    override fun listEntries(
        ringConfig: RingConfig,
        context: PaipanContext
    ): List<Any>? = when (ringConfig.ringTypeId) {
        "sida_shuikou_zuo_1" -> buildShuikouRing(context.sittingMountain)
        "sida_shuikou_zuo_2" -> buildShuikouAltRing(context.sittingMountain)
        "sida_shuikou" ->
            buildChangShengRing(
                context.facingMountain, ChangShengCalc.WuxingSource.SIDA_JU, forFacing = false
            )
        else -> null
    }
}
