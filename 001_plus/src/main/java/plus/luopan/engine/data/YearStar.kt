package plus.luopan.engine.data

/**
 * In YEAR_STARS, auspiciousLevel always equals nineStar.auspiciousScore.
 */
data class YearStar(
    val name: String,
    val nineStar: LuopanData.NineStar,
    val auspiciousLevel: Int,
    val defaultColor: Int,
)
