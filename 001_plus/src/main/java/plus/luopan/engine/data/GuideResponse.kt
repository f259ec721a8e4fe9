/*
 * Holds a guide response that Gson fills from JSON. Each of the seven fields reads the JSON key of
 * the same name and stays null when that key is absent.
 */
package plus.luopan.engine.data

import com.google.gson.annotations.SerializedName

// ============================================================
// 结构化坐向引导响应数据
// ============================================================

data class GuideResponse(
    @SerializedName("facingMountain") val facingMountain: String? = null,
    @SerializedName("fenJinName") val fenJinName: String? = null,
    @SerializedName("juType") val juType: String? = null,
    @SerializedName("fenJinText") val fenJinText: String? = null,
    @SerializedName("heJuText") val heJuText: String? = null,
    @SerializedName("fanJuText") val fanJuText: String? = null,
    @SerializedName("generalText") val generalText: String? = null
) {
    /**
     * Prints every field under the label ZuoxiangGuideResponse rather than the class name, so log
     * searches must use that label.
     */
    override fun toString(): String =
        "ZuoxiangGuideResponse(facingMountain=$facingMountain, fenJinName=$fenJinName, juType=$juType, " +
            "fenJinText=$fenJinText, heJuText=$heJuText, fanJuText=$fanJuText, generalText=$generalText)"
}
