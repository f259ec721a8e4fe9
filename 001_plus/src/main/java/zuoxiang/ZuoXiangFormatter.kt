package zuoxiang

/**
 * 坐向报告的文字格式。
 */
object ZuoXiangFormatter {

    /** 报头，如「子山午向」：先坐山后向山。 */
    fun title(r: ZuoXiangResult): String = "${r.sitting.name}山${r.facing.name}向"

    /** 度数加偏移后折回 [0, 360)。 */
    fun normalizeDegree(degree: Double, offset: Float): Double = ((degree + offset) % 360.0 + 360.0) % 360.0
}
