package plus.luopan.engine.calculator

/** 长生吉凶分类 */
enum class ChangShengCalcAuspiciousness {
    /**
     * Three verdicts. PING sits apart from both JI and XIONG.
     */
    JI,
    XIONG,
    PING,
}
