/*
 * Computes the annual and monthly flying stars for a given year and month. It also offers helpers
 * for the current calendar year and the stem-branch name of a year. calculate derives the year
 * star from a count since 1864, and the month star from a starting star chosen by the year's
 * branch group. Each star is spread over the nine palaces with flyStars, and the result is wrapped
 * with direction names by toEntries.
 */
package plus.luopan.engine.calculator

import java.util.Calendar

object ZibaiCalc {

    private val palaceOrder = intArrayOf(5, 6, 7, 8, 9, 1, 2, 3, 4)

    private val directionNames = mapOf(
        1 to "北", 2 to "西南", 3 to "东", 4 to "东南",
        5 to "中宫", 6 to "西北", 7 to "西", 8 to "东北", 9 to "南"
    )

    fun calculate(year: Int, month: Int): ZibaiResult {
        // 年星：1864 起元
        val yearRemainder = (year - 1864).mod(9)
        // The year star falls by one each year: 1864 gives 1, 1865 gives 9, and 2024 (remainder 7)
        // gives 3.
        val yearStar = if (yearRemainder == 0) 1 else 10 - yearRemainder

        // 月星：按年支定起星
        val startIdx = when ((year - 1900).mod(12)) {
            0, 3, 6, 9 -> 8  // 子/卯/午/酉年 8 星
            2, 5, 8, 11 -> 2 // 寅/巳/申/亥年 2 星
            else -> 5        // 丑/辰/未/戌年 5 星
        }
        // Month 1 gets startIdx itself, and each later month is one lower. % can go negative, e.g.
        // startIdx 2 in month 3 gives -1, so .mod(9) wraps it: -1 becomes 8, which is star 9.
        val monthRemainder = (startIdx - (month - 1) - 1) % 9
        val monthStar = monthRemainder.mod(9) + 1

        val yearFly = flyStars(yearStar)
        val monthFly = flyStars(monthStar)

        return ZibaiResult(
            year = year,
            yearStar = yearStar,
            month = month,
            monthStar = monthStar,
            yearPalaces = yearFly.toEntries(),
            monthPalaces = monthFly.toEntries()
        )
    }

    fun flyStars(start: Int): Map<Int, Int> {
        val result = mutableMapOf<Int, Int>()
        for (i in palaceOrder.indices) {
            val palace = palaceOrder[i]
            // Always ascending: start 3 puts 3 in the centre, 4 in palace 6, and so on round to 2
            // in palace 4.
            val star = ((start - 1 + i) % 9) + 1
            result[palace] = star
        }
        return result
    }

    /**
     * Needs a star for every palace 1..9 or !! throws; flyStars output always has all nine.
     */
    fun Map<Int, Int>.toEntries(): Map<Int, ZibaiPalaceEntry> {
        return ((1..9).map { palace ->
            palace to ZibaiPalaceEntry(
                palace = palace,
                direction = directionNames[palace] ?: "",
                star = this[palace]!!
            )
        }).toMap()
    }

    /**
     * Year from the device's default calendar and time zone.
     */
    fun currentYear(): Int = Calendar.getInstance().get(Calendar.YEAR)

    fun ganzhiYear(year: Int): String {
        val tg = arrayOf("甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸")
        val dz = arrayOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")
        val offset = year - 1900
        // The +6 lines up the stems with 1900 = 庚子. For example, 2024 has offset 124, giving 甲 and
        // 辰. .mod keeps indices non-negative for years before 1900.
        return tg[(offset.mod(10) + 6).mod(10)] + dz[offset.mod(12)]
    }
}
