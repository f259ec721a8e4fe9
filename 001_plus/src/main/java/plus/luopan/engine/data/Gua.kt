package plus.luopan.engine.data

/**
 * 卦象数据。
 */
data class Gua(
    val name: String,
    val symbol: String,
    val direction: String,
    val centerDeg: Double,
    val element: LuopanData.Element,
    val luoshuNumber: Int,
    @JvmField
    val yaoLines: List<Boolean>
)
