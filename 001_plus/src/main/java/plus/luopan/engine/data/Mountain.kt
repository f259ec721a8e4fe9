package plus.luopan.engine.data

/**
 * 单个山向数据。
 */
data class Mountain(
    @JvmField
    val name: String,
    val centerDeg: Double,
    val element: LuopanData.Element,
    val yin: Boolean,
    val mountainType: LuopanData.MountainType
)
