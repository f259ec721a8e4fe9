package plus.luopan.engine.calculator

/**
 * 单宫飞星结果
 *
 * @property palace 宫位序号
 * @property direction 宫位方向名称
 * @property periodStar 运星
 * @property mountainStar 山星飞星
 * @property facingStar 向星飞星
 */
data class XuanKongPalaceEntry(
    val palace: Int,
    val direction: String,
    val periodStar: Int,
    val mountainStar: Int,
    val facingStar: Int
)
