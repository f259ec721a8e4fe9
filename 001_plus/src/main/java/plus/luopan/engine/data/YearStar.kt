package plus.luopan.engine.data

/**
 * In YEAR_STARS, auspiciousLevel always equals nineStar.auspiciousLevel.
 */
data class YearStar(
    val name: String,
    val nineStar: NineStar,
    val auspiciousLevel: Int,
    val defaultColor: Int,
)
