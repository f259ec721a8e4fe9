package plus.luopan.engine.data

/**
 * 双山条目
 *
 * @param name 双山组合名称
 * @param startDeg 起始度数
 * @param dizhi 地支
 * @param element 五行
 */
data class ShuangshanEntry(
    val name: String,
    val startDeg: Double,
    val dizhi: String,
    val element: LuopanData.Element
)
