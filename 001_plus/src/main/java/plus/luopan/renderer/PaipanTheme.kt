/*
 * Holds one theme's colour values and result layout style, and resolves element and result colours
 * with fallbacks.
 */
package plus.luopan.renderer

import plus.luopan.engine.data.LuopanData

/**
 * 排盘主题的具体色值
 */
data class PaipanTheme(
    val id: String,
    val name: String,
    // 核心背景与边框
    val backgroundColor: Int,
    val outerRimColor: Int,
    // 文字与分割线
    val primaryTextColor: Int,
    val secondaryTextColor: Int,
    val dividerColor: Int,
    // 方位锚点
    val cardinalColor: Int,
    val centerColor: Int,
    val needleColor: Int,
    // 五行配色：缺省时取元素自身的默认色
    val elementColors: Map<LuopanData.Element, Int>,
    // 输出项特定色：缺省时取主文字色
    val resultColorMap: Map<String, Int>,
    // 排布样式
    val resultStyle: ResultStyle
) {
    /**
     * Falls back to the element's own defaultColor when the map has no entry, so an empty map
     * gives every element its default colour.
     */
    fun getElementColor(element: LuopanData.Element): Int {
        return elementColors[element] ?: element.defaultColor
    }
    /**
     * Matches the exact name; any name missing from resultColorMap gets primaryTextColor.
     */
    fun getResultColor(starName: String): Int {
        return resultColorMap[starName] ?: primaryTextColor
    }
}
