package plus.luopan.engine.data

/**
 * 纯宅命信息（不含年飞星）
 * 含房屋适合哪个组人居住
 */
data class ZhaiOnlyInfo(
    val zhaiGuaName: String,       // 宅卦名
    val zhaiGroup: String,         // 宅卦所属组
    val suitableGroup: String       // 适宜居住的命卦组
)
