package app.compass.dial

/**
 * 罗盘外环的一个方位标记：方位角（度）、标签及是否为四正方位。
 */
data class CompassMark(val angle: Double, val label: String, val isCardinal: Boolean)
