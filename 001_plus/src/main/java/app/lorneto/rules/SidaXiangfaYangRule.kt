/*
 * Serves the yang xiangfa rings plus the two sitting-mountain water-mouth rings. The xiangfa ring
 * takes the facing mountain and XiangfaCalculator's YANG. The counterclockwise water ring also
 * takes the facing bearing and WaterMouthTable's YANG, and these two JuType enums are separate
 * types imported under aliases.
 */
package app.lorneto.rules

import app.lorneto.engine.ItemProvider
import app.lorneto.engine.PaipanContext
import plus.luopan.engine.calculator.XiangfaCalculator as SidaXiangfaCalc
import plus.luopan.engine.calculator.WaterMouthTable as SidaXiangfaWaterCalc
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildShuikouAltRing
import plus.luopan.engine.data.buildShuikouRing
import plus.luopan.engine.data.buildSidaXiangfaRing
import plus.luopan.engine.data.buildWaterXiangfaRing

/**
 * 规则：四大向法（阳向）
 *
 * 向法环以向山为准；水法环另取向首度数，缺省时按 0 度计算。
 * 坐山水口环以坐山为准。
 */
object SidaXiangfaYangRule : ItemProvider {
    override fun getCount(): Int = 14

    override fun listEntries(
        ringConfig: RingConfig,
        context: PaipanContext
    ): List<Any>? {
        val fm = context.facingMountain
        // In the water branch, a null facingBearingDeg becomes 0.0, so a missing bearing and a
        // bearing of 0 degrees build the same ring. A bearing of 137.5 is passed on unchanged.
        return when (ringConfig.ringTypeId) {
            "sida_shuikou_zuo_1" -> buildShuikouRing(context.sittingMountain)
            "sida_shuikou_zuo_2" -> buildShuikouAltRing(context.sittingMountain)
            "sida_xiangfa_yang" -> buildSidaXiangfaRing(fm, SidaXiangfaCalc.JuType.YANG)
            "sida_xiangfa_water_ccw" ->
                buildWaterXiangfaRing(fm, context.facingBearingDeg ?: 0.0, SidaXiangfaWaterCalc.JuType.YANG)
            else -> null
        }
    }
}
