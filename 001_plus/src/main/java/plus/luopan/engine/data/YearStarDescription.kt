package plus.luopan.engine.data

/**
 * 年飞星描述
 */
data class YearStarDescription(
    val name: String,
    val auspiciousLevel: Int,
    val mainDuan: String,
    val leiShu: String
)
