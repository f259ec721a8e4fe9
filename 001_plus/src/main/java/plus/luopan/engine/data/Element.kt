package plus.luopan.engine.data

/** 五行枚举，含默认色与字符串名。 */
enum class Element(val defaultColor: Int, val label: String) {
    /**
     * 0xFF... literals exceed Int range, so toInt() keeps the ARGB bits with full alpha.
     */
    WATER(0xFF1565C0.toInt(), "水"),
    WOOD(0xFF2E7D32.toInt(), "木"),
    FIRE(0xFFC62828.toInt(), "火"),
    EARTH(0xFF6D4C41.toInt(), "土"),
    METAL(0xFF78909C.toInt(), "金")
}
