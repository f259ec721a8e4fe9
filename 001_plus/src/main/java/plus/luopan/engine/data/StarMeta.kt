package plus.luopan.engine.data

/** 星元数据 */
data class StarMeta(
    val whiteBlackName: String,
    val starName: String,
    val element: String,
    val auspicious: Boolean,
    val verdict: String,
    val colorHex: String,
    val classicNote: String
)
