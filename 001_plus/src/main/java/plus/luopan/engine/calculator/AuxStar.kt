package plus.luopan.engine.calculator

/** 辅星类型 */
data class AuxStar(val name: String, val isAuspicious: Boolean)
