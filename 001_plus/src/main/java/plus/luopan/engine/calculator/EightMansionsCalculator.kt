/*
 * Computes an eight-mansions gua number from birth year and sex, and assigns a year star to each
 * trigram in LuopanData.BAGUA_LIST. minguaNumber shifts a 60-year cycle base by the year offset,
 * in opposite directions for men and women, and folds the result into 1..9 without 5. Stars come
 * from XORing each trigram's 3-bit line code from groupFlags with a reference trigram's code, then
 * indexing FLYING_ORDER into LuopanData.YEAR_STARS. houseStarsFor uses the sitting mountain's
 * trigram as reference, while createResult uses the person's gua.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.data.Gua
import plus.luopan.engine.data.LuopanData

/**
 * 八宅命卦计算器
 */
object EightMansionsCalculator {

    /**
     * 东四命的命卦数：1、3、4、9
     */
    val FAVORABLE_STARS = setOf(1, 3, 4, 9)

    /**
     * 两卦爻位标志的异或值 → [LuopanData.YEAR_STARS] 中的星序号
     */
    val FLYING_ORDER = intArrayOf(3, 7, 4, 2, 0, 6, 5, 1)

    /**
     * 计算命卦数（1~9排除5）
     *
     * @param birthYear 出生年（公元）
     * @param isMale 是否男性
     * @return 命卦数字，1~9排除5
     */
    fun minguaNumber(birthYear: Int, isMale: Boolean): Int {
        // Each branch spans 60 years, and years outside 1864..2223 fall to the 1984 row, so offset
        // may be negative or above 59.
        val yuanBase = when {
            birthYear in 1864..1923 -> YuanBase(1864, 1, 5)
            birthYear in 1924..1983 -> YuanBase(1924, 4, 2)
            birthYear in 1984..2043 -> YuanBase(1984, 7, 8)
            birthYear in 2044..2103 -> YuanBase(2044, 1, 5)
            birthYear in 2104..2163 -> YuanBase(2104, 4, 2)
            birthYear in 2164..2223 -> YuanBase(2164, 7, 8)
            // 超出已定义范围时按1984年起的元运计算
            else -> YuanBase(1984, 7, 8)
        }

        val offset = birthYear - yuanBase.startYear
        var base: Int

        // Kotlin's % keeps the dividend's sign, so the value is shifted by 9 and reduced again: 2
        // - 6 = -4, -4 % 9 = -4, +9 = 5, % 9 = 5.
        if (isMale) {
            // 男命：基数 - offset → 模9取余正数
            base = ((yuanBase.maleBase - offset) % 9 + 9) % 9
        } else {
            // 女命：基数 + offset → 模9取余正数
            base = ((yuanBase.femaleBase + offset) % 9 + 9) % 9
        }

        // 余数为0时取9
        if (base == 0) base = 9

        // 5作为命卦数时按性别转换
        if (base == 5) {
            base = if (isMale) 2 else 8
        }

        // Never 0 or 5 here, so always one of 1-4 or 6-9.
        return base
    }

    /**
     * 获取命卦（Gua对象）
     *
     * @param luoshuNumber 命卦数字（1~9）
     * @return 对应的Gua对象
     * @throws IllegalArgumentException 如果找不到对应的命卦对象
     */
    fun findGuaByPalace(luoshuNumber: Int): Gua {
        // The first match wins, and the call throws when no trigram carries that number.
        return LuopanData.BAGUA_LIST.find { it.luoshuNumber == luoshuNumber }
            ?: throw IllegalArgumentException("无效命卦数: $luoshuNumber")
    }

    /**
     * 根据座山名称查询八宅方位星
     *
     * @param sittingMountainName 坐山名称
     * @return Map<宫位编号, YearStarEntry>
     * @throws IllegalArgumentException 如果无法识别座山名称
     */
    fun houseStarsFor(sittingMountainName: String): Map<Int, YearStarEntry> {
        val sittingGua = LuopanData.findBaguaNearMountain(sittingMountainName)
            ?: throw IllegalArgumentException("无法为山 $sittingMountainName 确定宅卦")
        val sittingFlags = groupFlags(sittingGua)
        val result = mutableMapOf<Int, YearStarEntry>()
        for (gua in LuopanData.BAGUA_LIST) {
            // XOR of two 3-bit codes is 0..7, matching FLYING_ORDER's eight slots. A trigram
            // against itself gives 0, so it gets YEAR_STARS[3]. For example, 0b101 xor 0b011 = 6,
            // FLYING_ORDER[6] = 5, giving YEAR_STARS[5].
            val yearStar = LuopanData.YEAR_STARS[FLYING_ORDER[groupFlags(gua) xor sittingFlags]]
            result[gua.luoshuNumber] = YearStarEntry(gua.luoshuNumber, gua.direction, yearStar)
        }
        return result
    }

    /**
     * 创建命宅总览
     *
     * @param birthYear 出生年（公元）
     * @param sittingMountain 座山名称，可为 null
     * @param isMale 是否男性
     * @return [EightMansionsResult] 命宅总览结果，未传入座山时 sittingMountain 与 houseStars 为 null
     */
    fun createResult(
        birthYear: Int,
        sittingMountain: String?,
        isMale: Boolean
    ): EightMansionsResult {
        val minguaNum = minguaNumber(birthYear, isMale)
        val minguaGua = findGuaByPalace(minguaNum)
        val minguaName = minguaGua.name
        val isEastGroup = minguaNum in FAVORABLE_STARS

        val houseStars: Map<Int, YearStarEntry>?

        if (sittingMountain != null) {
            if (LuopanData.findBaguaNearMountain(sittingMountain) == null) {
                throw IllegalArgumentException("无法为山 $sittingMountain 确定宅卦")
            }
            // 方位星按命卦推算，座山只作校验
            val minguaFlags = groupFlags(minguaGua)
            val stars = mutableMapOf<Int, YearStarEntry>()
            for (gua in LuopanData.BAGUA_LIST) {
                // This is the same lookup as houseStarsFor, but the reference is the person's gua,
                // so the map depends only on birth year and sex.
                val yearStar = LuopanData.YEAR_STARS[FLYING_ORDER[groupFlags(gua) xor minguaFlags]]
                stars[gua.luoshuNumber] = YearStarEntry(gua.luoshuNumber, gua.direction, yearStar)
            }
            houseStars = stars
        } else {
            houseStars = null
        }

        return EightMansionsResult(birthYear, isMale, minguaNum, minguaName, isEastGroup, sittingMountain, houseStars)
    }

    /**
     * 把卦的三爻编码为三位标志（用于XOR），yaoLines 中为 true 的爻置对应位
     */
    fun groupFlags(gua: Gua): Int {
        // yaoLines needs at least three entries, and bit 0 is the first line, so first and third
        // true gives 0b101 = 5.
        var flags = 0
        if (gua.yaoLines[0]) flags = flags or 0b001   // 第一爻
        if (gua.yaoLines[1]) flags = flags or 0b010   // 第二爻
        if (gua.yaoLines[2]) flags = flags or 0b100   // 第三爻
        return flags
    }
}
