package plus.luopan.engine.data

/**
 * 圈层上的一个扇形分段。
 */
data class RingSegment(
    val label: String,
    val startDeg: Double,
    val spanDeg: Double,
    val color: Int,
    val bgAlpha: Int,
    val isBold: Boolean,
    val bgColor: Int? = null
)
