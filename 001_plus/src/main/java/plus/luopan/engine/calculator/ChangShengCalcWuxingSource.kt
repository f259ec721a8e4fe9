package plus.luopan.engine.calculator

/** 五行来源 */
enum class ChangShengCalcWuxingSource {
    /**
     * Names which source the element was taken from.
     */
    SIDA_JU,
    NAYIN,
    ZHENG,
}
