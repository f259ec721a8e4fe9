package plus.luopan.engine.calculator

/** 局类型：阳局或阴局 */
enum class SidaXiangfaCalcJuType {
    /**
     * This is a separate type from SidaXiangfaWaterCalcJuType, so the two cannot be swapped for
     * each other.
     */
    YANG,

    YIN,
}
