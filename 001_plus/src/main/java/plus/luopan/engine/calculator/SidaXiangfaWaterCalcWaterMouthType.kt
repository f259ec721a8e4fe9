package plus.luopan.engine.calculator

/** 水法中的水口类型 */
enum class SidaXiangfaWaterCalcWaterMouthType {
    /**
     * Three water mouth kinds, one per constant.
     */
    ZHENG_MU,

    JUE,

    TAI,
}
