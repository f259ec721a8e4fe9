package plus.luopan.engine.calculator

/**
 * 玄空飞星完整派盘结果
 *
 * @property period 元运
 * @property sittingMountain 坐山名称
 * @property facingMountain 向山名称
 * @property palaces 各宫结果，key=宫位序号
 * @property pattern 全局飞星格局
 * @property mountainStarForward 山星飞布方向：true=顺飞，false=逆飞
 * @property facingStarForward 向星飞布方向：true=顺飞，false=逆飞
 */
data class XuanKongResult(
    val period: Int,
    val sittingMountain: String,
    val facingMountain: String,
    val palaces: Map<Int, XuanKongPalaceEntry>,
    val pattern: XuanKongPattern,
    val mountainStarForward: Boolean,
    val facingStarForward: Boolean
)
