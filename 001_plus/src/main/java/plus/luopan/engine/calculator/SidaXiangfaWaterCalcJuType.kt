package plus.luopan.engine.calculator

/** 水法局类型：阳局或阴局 */
enum class SidaXiangfaWaterCalcJuType {
    /**
     * This is a separate type from SidaXiangfaCalcJuType, so the two cannot be swapped for each
     * other.
     */
    YANG,

    YIN,
}
