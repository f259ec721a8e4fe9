package plus.luopan.engine.calculator

/** 吉凶分类 */
enum class SidaXiangfaCalcAuspiciousness {
    /**
     * Three verdicts. PING sits apart from both JI and XIONG.
     */
    JI,
    XIONG,
    PING,
}
