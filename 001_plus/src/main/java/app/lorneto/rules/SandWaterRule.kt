/*
 * Chooses a sand or water ring by calcEngine and is registered under key 10. The two _ming cases
 * read the params map and the two _zhai cases read the sitting mountain, with true passed for the
 * water cases and false for the sha cases. eight_mansions_zhai and eight_mansions_renpan share one
 * branch and one builder. No branch checks for a blank sitting mountain, and a null or other
 * calcEngine gives null.
 */
package app.lorneto.rules

import app.lorneto.engine.ItemProvider
import app.lorneto.engine.PaipanContext
import plus.luopan.engine.data.RingConfig
import plus.luopan.engine.data.buildEightMansionsZhaiRing
import plus.luopan.engine.data.buildSandRing
import plus.luopan.engine.data.buildSandWaterRing
import plus.luopan.engine.data.goldColor

/**
 * 砂水推断引擎
 *
 * 包含：
 *   - 砂水层 (sand_water_ming/sand_sha_ming 按 params，sand_water_zhai/sand_sha_zhai 按 sittingMountain)
 *   - 八宅 (eight_mansions_zhai/eight_mansions_renpan)
 */
object SandWaterRule : ItemProvider {

    override fun listEntries(ringConfig: RingConfig, context: PaipanContext): List<Any>? {
        val engine = ringConfig.calcEngine ?: return null
        return when (engine) {
            "sand_water_ming" -> {
                    val gold = goldColor
                    // This true, against the false in sand_sha_ming, is the only difference
                    // between the two ming cases.
                    buildSandWaterRing(context.params, true, )
                }
            "sand_sha_ming" -> {
                    val gold = goldColor
                    buildSandWaterRing(context.params, false, )
                }
            "sand_water_zhai" -> {
                    val gold = goldColor
                    buildSandRing(context.sittingMountain, true, )
                }
            "sand_sha_zhai" -> {
                    val gold = goldColor
                    buildSandRing(context.sittingMountain, false, )
                }
            "eight_mansions_zhai", "eight_mansions_renpan" -> {
                    val gold = goldColor
                    buildEightMansionsZhaiRing(context.sittingMountain, )
                }
            else -> null
        }
    }

    override fun getCount(): Int {
        return 10
    }
}
