package plus.luopan.engine.data

import com.google.gson.annotations.SerializedName

// ============================================================
// 结构化引导数据（对应 JSON 配置文件的结构）
// ============================================================

/**
 * 引导输入需求。
 */
data class InputRequirement(
    // JSON: type
    @SerializedName("type") val type: String = "none",
    // JSON: label
    @SerializedName("label") val label: String = ""
)
