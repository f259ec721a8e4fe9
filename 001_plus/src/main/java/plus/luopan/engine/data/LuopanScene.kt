package plus.luopan.engine.data

import com.google.gson.annotations.SerializedName

/**
 * 罗盘场景配置。
 */
data class LuopanScene(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("rings") val rings: List<String>,
    @SerializedName("paipan_features") val paipanFeatures: List<String>,
    @SerializedName("require_vip") val requireVip: Boolean,
    @SerializedName("sort") val sort: Int,
    @SerializedName("theme_id") val themeId: String,
    @SerializedName("category_id") val categoryId: Int?,
    @SerializedName("app_img_url") val appImgUrl: String?
)
