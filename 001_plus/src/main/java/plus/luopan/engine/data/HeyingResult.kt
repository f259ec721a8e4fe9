package plus.luopan.engine.data

/**
 * 合副应期综合评论结果
 */
data class HeyingResult(
    val mingGuaName: String,       // 命卦名
    val mingGroup: String,         // 命卦所属组
    val zhaiGuaName: String,       // 宅卦名
    val zhaiGroup: String,         // 宅卦所属组
    val daHeying: Boolean,          // 大合应
    val yearStar: String,          // 年星
    val mainDuan: String,          // 主断
    val leiShu: String,            // 类数
    val auspiciousLevel: Int       // 吉凶等级
)
