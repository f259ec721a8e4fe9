/*
 * Maps flying-star numbers 1 to 9 to display metadata and turns a ZibaiResult into an HTML
 * summary. renderSummary looks up the year star, the optional month star and each palace's year
 * star in stars. It then emits colored font markup ending with the lists of auspicious and
 * inauspicious palaces.
 */
package plus.luopan.engine.data

import plus.luopan.engine.calculator.ZibaiResult

/**
 * 星曜信息表。
 */
object StarCatalog {

    /**
     * Keyed by star number 1 to 9. The boolean decides which palace list a star joins, and the hex
     * string becomes that star's font color.
     */
    val stars: Map<Int, StarMeta> = mapOf(
        1 to StarMeta("一白", "贪狼", "水", true,  "贪狼旺·大吉", "#42A5F5", "贪狼水星主官贵桃花，到位宜见水或安书房文昌位。"),
        2 to StarMeta("二黑", "巨门", "土", false, "病符·大凶", "#8B0000", "二黑病符主疾病灾祸，到位忌动土，宜挂铜铃化煞。"),
        3 to StarMeta("三碧", "禄存", "木", false, "口舌·凶", "#E64A19", "三碧蚩尤主口舌官非，到位宜静不宜动，忌见赤色。"),
        4 to StarMeta("四绿", "文曲", "木", true,  "文昌·吉", "#43A047", "四绿文昌主考运学业，到位宜放书桌或见水催文昌。"),
        5 to StarMeta("五黄", "廉贞", "土", false, "五黄煞·大凶", "#AD1457", "五黄正煞主灾祸至凶，到位绝对禁动土修造，宜化煞。"),
        6 to StarMeta("六白", "武曲", "金", true,  "武贵·大吉", "#FFB300", "六白武曲主权贵财禄，到位宜安神位或主卧催旺。"),
        7 to StarMeta("七赤", "破军", "金", false, "盗贼·凶", "#BF360C", "七赤破军主盗贼破财，到位忌门窗朝外开，宜化煞。"),
        8 to StarMeta("八白", "左辅", "土", true,  "财禄·大吉", "#F4C842", "八白左辅主财禄安康，到位宜安主卧或财位催财。"),
        9 to StarMeta("九紫", "右弼", "火", true,  "喜庆·吉", "#E91E63", "九紫右弼主婚喜文昌，到位宜婚房或见红色催喜。")
    )

    /**
     * 根据紫白飞星结果渲染 HTML 摘要（流年、流月、吉位、凶位、古法）。
     */
    fun renderSummary(result: ZibaiResult): String {
        // A year star outside 1..9 falls back to star 1's metadata instead of failing.
        val yearMeta = stars[result.yearStar] ?: stars[1]!!
        val yearPalaces = result.yearPalaces
        // Palace 5 is excluded from both lists. A palace holding star 8 with direction D renders
        // as 左辅飞D宫, and entries are joined by " · ".
        val auspiciousStars  = yearPalaces.values
            .filter { it.palace != 5 && (stars[it.star]?.auspicious == true) }
            .sortedBy { it.palace }
            .joinToString(" · ") { "${stars[it.star]?.starName}飞${it.direction}宫" }
        // This list keeps map iteration order rather than palace order. A star number missing from
        // stars gives a null auspicious flag, so that palace appears in neither list.
        val inauspiciousStars = yearPalaces.values
            .filter { it.palace != 5 && (stars[it.star]?.auspicious == false) }
            .joinToString(" · ") { "${stars[it.star]?.starName}飞${it.direction}宫" }

        return buildString {
            append("<font color='#CCCCCC'>流年：</font>")
            append("<font color='${yearMeta.colorHex}'>")
            append("<b>${yearMeta.whiteBlackName}${yearMeta.starName}（${yearMeta.element}）</b>")
            append("</font>")
            append("<font color='#999999'> 入中宫</font><br/>")

            // Unlike the year lookup, a month star outside 1..9 throws a NullPointerException
            // through !!.
            result.monthStar?.let { ms ->
                val mm = stars[ms]!!
                append("<font color='#CCCCCC'>流月：</font>")
                append("<font color='${mm.colorHex}'>")
                append("<b>${mm.whiteBlackName}${mm.starName}（${mm.element}）</b>")
                append("</font>")
                append("<font color='#999999'> 入中宫</font><br/>")
            }

            append("<font color='#43A047'>吉位：</font>")
            // An empty list renders as （无） instead of a blank.
            append("<font color='#CCCCCC'>${auspiciousStars.ifEmpty { "（无）" }}</font><br/>")
            append("<font color='#D32F2F'>凶位：</font>")
            append("<font color='#CCCCCC'>${inauspiciousStars.ifEmpty { "（无）" }}</font><br/>")
            append("<font color='#AAAAAA'>古法：</font>")
            // The classic note always comes from the year star, even when a month star is present.
            append("<font color='#999999'>${yearMeta.classicNote}</font>")
        }
    }
}
