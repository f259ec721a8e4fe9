/*
 * Maps a facing mountain to a 向法龙生卦 plan. buildPlan rejects empty or corner facings, finds the
 * element through ChangShengMountainCalc and reads that element's heads from juByElement. It then
 * classifies the facing as ZHENG_WANG or ZHENG_SHENG, or returns null. The type decides which
 * heads become the base and label names and selects the verse keyed by (element, type). All state
 * is read-only maps, so calls need no particular order.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.LuopanData.Element

/**
 * 向法龙生卦计算。
 *
 * 流程：
 *  1. 向首 → 所属五行（[ChangShengMountainCalc.findElementByMountain] 反查）
 *  2. 五行 → 该局的长生 / 临官 / 帝旺 / 墓库
 *  3. 向首 == 帝旺 → 正旺向；向首 == 长生 → 正生向；各局正向地支（子 / 午 / 卯 / 酉）→ 正旺向；其他返回 null
 */
object DirectionCalc {

    /**
     * These are the two kinds of facing buildPlan can return; any other facing yields no plan.
     */
    enum class XiangfaType {
        ZHENG_WANG,

        ZHENG_SHENG,
    }

    /** 五行 → 该局的大卦头（长生 / 临官 / 帝旺 / 墓库）。 */
    val juByElement: Map<Element, JuHeads> = mapOf(
        Element.WATER to JuHeads("坤", "乾", "壬", "乙"),
        Element.FIRE  to JuHeads("艮", "巽", "丙", "辛"),
        Element.WOOD  to JuHeads("乾", "艮", "甲", "丁"),
        Element.METAL to JuHeads("巽", "坤", "庚", "癸"),
    )

    /** 按 (五行, 向法类型) 检索的一句口诀，UI 详情行直接显示。 */
    val xiangfaTexts: Map<Pair<Element, XiangfaType>, String> = mapOf(
        (Element.METAL to XiangfaType.ZHENG_WANG)
            to "龙巽峰坤庚向立，癸方放水福无穷。",
        (Element.WATER to XiangfaType.ZHENG_WANG)
            to "峰耸乾宫乙水去，坤龙壬向福多财。",
        (Element.FIRE  to XiangfaType.ZHENG_WANG)
            to "龙艮巽山辛水去，向朝丙午福峥嵘。",
        (Element.WOOD  to XiangfaType.ZHENG_WANG)
            to "艮峰甲向有乾龙，左水出丁福绵绵。",
        (Element.METAL to XiangfaType.ZHENG_SHENG)
            to "庚龙癸库巽朝宗，坤位高峰宰相公。",
        (Element.WATER to XiangfaType.ZHENG_SHENG)
            to "水归乙地子龙来，坤向乾山位棘槐。",
        (Element.FIRE  to XiangfaType.ZHENG_SHENG)
            to "丙龙艮向水流辛，巽起文峰得路云。",
        (Element.WOOD  to XiangfaType.ZHENG_SHENG)
            to "龙甲艮峰向朝乾，水放丁方出状元。",
    )

    /** 四长生与四墓库地支：这些向首不参与向法龙生卦。 */
    val cornerBranches: Set<String> = setOf(
        "寅", "申", "巳", "亥",   // 四长生
        "丑", "辰", "未", "戌",   // 四墓库
    )

    /**
     * 主入口 ── 给定向首，输出向法龙生卦方案。
     *
     * @param facingMountain 屋宇向首
     * @return 识别为正旺 / 正生时返回 [XiangfaLongshengPlan]；其他返回 null
     */
    fun buildPlan(facingMountain: String): XiangfaLongshengPlan? {
        // Empty and corner facings are rejected before any lookup is made.
        if (facingMountain.isEmpty()) return null
        if (facingMountain in cornerBranches) return null

        val element = ChangShengMountainCalc.findElementByMountain(facingMountain) ?: return null
        // Only the four elements in juByElement get past here, and xiangfaTexts has an entry for
        // every (element, type) pair of those four.
        val heads = juByElement[element] ?: return null
        val ziEquals = (facingMountain == heads.diwang)
        val linguan = heads.changsheng
        // The checks run in order: a match on heads.diwang wins first, then heads.changsheng (held
        // in linguan), then the element's fixed branch. For example, WATER facing 子 is ZHENG_WANG,
        // while a WATER facing that matches none of diwang, changsheng or 子 returns null.
        val type = when {
            ziEquals -> XiangfaType.ZHENG_WANG
            (facingMountain == linguan) -> XiangfaType.ZHENG_SHENG
            // 各局的正向地支也按正旺向：水局 → 子 / 火局 → 午 / 木局 → 卯 / 金局 → 酉
            else -> when (element) {
                Element.WATER -> if (facingMountain == "子") XiangfaType.ZHENG_WANG else return null
                Element.FIRE  -> if (facingMountain == "午") XiangfaType.ZHENG_WANG else return null
                Element.WOOD  -> if (facingMountain == "卯") XiangfaType.ZHENG_WANG else return null
                Element.METAL -> if (facingMountain == "酉") XiangfaType.ZHENG_WANG else return null
                else -> return null
            }
        }

        val diwang = heads.diwang
        // ZHENG_WANG puts diwang first and changsheng second. ZHENG_SHENG puts changsheng first
        // and diwang second, except for WATER, whose second name is the literal 子.
        val pair = when (type) {
            XiangfaType.ZHENG_WANG -> diwang to linguan
            // 水局正生向以子代替帝旺
            XiangfaType.ZHENG_SHENG ->
                if (element == Element.WATER) linguan to "子" else linguan to diwang
        }
        val baseGuaName = pair.first
        val labelGuaName = pair.second

        val xiangType = when (type) {
            XiangfaType.ZHENG_WANG -> "正旺向"
            XiangfaType.ZHENG_SHENG -> "正生向"
        }
        val juName = when (element) {
            Element.WATER -> "水局"
            Element.FIRE  -> "火局"
            Element.WOOD  -> "木局"
            Element.METAL -> "金局"
            else -> "—"
        }
        // The arguments are positional: after the facing come the pair's second name,
        // heads.linguan, the pair's first name, heads.mu, and the verse, which falls back to an
        // empty string.
        return XiangfaLongshengPlan(
            element,
            juName,
            type,
            xiangType,
            facingMountain,
            labelGuaName,
            heads.linguan,
            baseGuaName,
            heads.mu,
            xiangfaTexts[element to type] ?: "",
        )
    }

}
