/*
 * Lists Xuan Kong chart patterns; of the five, two are not auspicious: SHANG_SHAN_XIA_SHUI and
 * OTHER.
 */
package plus.luopan.engine.calculator

/**
 * 玄空格局枚举
 *
 * label 为格局名称，isAuspicious 表示是否为吉格。
 */
enum class XuanKongPattern(val label: String, val isAuspicious: Boolean) {
    WANG_SHAN_WANG_XIANG("旺山旺向", true),
    SHANG_SHAN_XIA_SHUI("上山下水", false),
    SHUANG_XING_DAO_XIANG("双星到向", true),
    SHUANG_XING_DAO_ZUO("双星到坐", true),
    OTHER("普通格局", false),
}
