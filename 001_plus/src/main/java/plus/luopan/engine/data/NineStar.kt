/*
 * Describes one of the nine stars.
 */
package plus.luopan.engine.data

/**
 * 九星数据。
 */
data class NineStar(
    val number: Int,
    val name: String,
    val palace: String,
    val element: LuopanData.Element,
    @JvmField
    val auspiciousLevel: Int,
    val defaultColor: Int
) {
    /**
     * Zero or negative levels count as inauspicious.
     */
    val isAuspicious: Boolean get() = auspiciousLevel > 0
}
