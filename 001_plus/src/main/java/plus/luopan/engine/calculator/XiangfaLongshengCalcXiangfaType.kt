package plus.luopan.engine.calculator

enum class XiangfaLongshengCalcXiangfaType {
    /**
     * Two xiangfa kinds, one per constant.
     */
    ZHENG_WANG,

    ZHENG_SHENG,
}
