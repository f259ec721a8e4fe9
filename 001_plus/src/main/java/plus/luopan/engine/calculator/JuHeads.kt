package plus.luopan.engine.calculator

/**
 * 局的长生、临官、帝旺、墓四个宫位
 */
public data class JuHeads(
    public val changsheng: String,
    public val linguan: String,
    public val diwang: String,
    public val mu: String,
)
