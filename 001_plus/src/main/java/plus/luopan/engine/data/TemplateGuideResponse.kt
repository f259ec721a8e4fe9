/*
 * Gson model for a template's guide: id, name, optional guide text, and a VIP flag that defaults
 * to false.
 */
package plus.luopan.engine.data

import com.google.gson.annotations.SerializedName

data class TemplateGuideResponse(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("guide_content") val guideContent: String? = null,
    @SerializedName("guide_vip") val guideVip: Boolean = false
)
