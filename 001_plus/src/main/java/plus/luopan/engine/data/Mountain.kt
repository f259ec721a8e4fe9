package plus.luopan.engine.data

/**
 * 单个山向数据。
 */
data class Mountain(
    val name: String,
    val centerDeg: Double,
    val element: LuopanData.Element,
    val yin: Boolean,
    val type: LuopanData.MountainType
)
