package plus.luopan.engine.calculator

/**
 * 四象关键向的条目。
 *
 * @param shuangshan      双山名（子 / 癸 等）
 * @param xiangName       四象关键向名称
 * @param subtitle        副标题
 * @param isListedOnRing  是否为环上既定的双山
 */
data class XiangEntry(
    val shuangshan: String,
    val xiangName: String,
    val subtitle: String,
    val isListedOnRing: Boolean
)
