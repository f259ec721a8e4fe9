/*
 * Builds the colour-coded HUD text for a XuanKong result. A fixed table maps each pattern to its
 * verdict, colour and summary. renderBody looks up the result's pattern in that table and finds
 * which palaces hold the current period's mountain and facing stars. It then joins the period
 * label, verdict, summary and star positions into one HTML string that uses font colour tags and
 * line-break tags.
 */
package plus.luopan.engine.data

import plus.luopan.engine.calculator.XuanKongPattern
import plus.luopan.engine.calculator.XuanKongResult

object XuanKongHudData {

    val patternMetas = mapOf(
        XuanKongPattern.WANG_SHAN_WANG_XIANG to PatternMeta("丁财两旺·大吉", "#43A047", "山管人丁水管财，山星到坐人丁旺，向星到向钱财兴。"),
        XuanKongPattern.SHANG_SHAN_XIA_SHUI to PatternMeta("损丁破财·大凶", "#8B0000", "山星到向必损丁，向星到坐必败财，急须改向以化解。"),
        XuanKongPattern.SHUANG_XING_DAO_XIANG to PatternMeta("利财不利丁", "#F4C842", "山向二星俱到向首，水势汪洋主旺财，但人丁单薄须补山。"),
        XuanKongPattern.SHUANG_XING_DAO_ZUO to PatternMeta("利丁不利财", "#F4C842", "山向二星俱到坐山，山高人丁旺，但财运清淡须见水。"),
        XuanKongPattern.OTHER to PatternMeta("普通格局", "#CCCCCC", "非四大正格，需结合实地砂水形势具体分析吉凶。")
    )

    fun renderBody(result: XuanKongResult): String {
        val pattern = result.pattern
        // Patterns missing from the table fall back to OTHER, and the !! cannot fail because the
        // map literal above includes OTHER.
        val meta = patternMetas[pattern] ?: patternMetas[XuanKongPattern.OTHER]!!
        val palaces = result.palaces
        val period = result.period

        // Palace 5 is the center palace and is never listed as a position
        val mtnPositions = palaces.values.filter { it.mountainStar == period && it.palace != 5 }.joinToString("、", transform = { it.palace.toString() })
        val facPositions = palaces.values.filter { it.facingStar == period && it.palace != 5 }.joinToString("、", transform = { it.palace.toString() })

        // An empty position list is rendered as the star entering the center palace.
        val mountainDesc = if (mtnPositions.isNotEmpty()) "山星 $period 到 $mtnPositions" else "山星 $period 入中宫"
        val facingDesc = if (facPositions.isNotEmpty()) "向星 $period 到 $facPositions" else "向星 $period 入中宫"
        
        return buildString {
            append("<font color='#CCCCCC'>当令：</font><font color='#FFD700'><b>")
            // Periods 1 to 9 get fixed labels, and any other value, such as 10, renders as "10 运".
            append(when(period) {
                1 -> "一白·1864-1883"
                2 -> "二黑·1884-1903"
                3 -> "三碧·1904-1923"
                4 -> "四绿·1924-1943"
                5 -> "五黄·1944-1963"
                6 -> "六白·1964-1983"
                7 -> "七赤·1984-2003"
                8 -> "八白·2004-2023"
                9 -> "九紫·2024-2043"
                else -> "$period 运"
            })
            append("</b></font><br/>")
            
            append("<font color='#CCCCCC'>格局：</font><font color='${meta.verdictColorHex}'><b>${meta.verdict}</b></font><br/>")
            append("<font color='#AAAAAA'>古法：</font><font color='#CCCCCC'>${meta.classicSummary}</font><br/>")
            append("<font color='#66BB6A'>$mountainDesc</font><font color='#777777'> · </font><font color='#26C6DA'>$facingDesc</font>")
        }
    }
}
