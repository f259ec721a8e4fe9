/*
 * Describes a compass template read from JSON with Gson: its metadata, theme, VIP flags and ring
 * list. All three query methods treat a null ring list as empty and look only at ring fields. So a
 * template without rings reports no dynamic ring, no special-star engine and no input pairs.
 */
package plus.luopan.engine.data

import com.google.gson.annotations.SerializedName

/**
 * 罗盘模板实体
 */
data class CompassTemplate(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("category_id") val categoryId: Int? = null,
    @SerializedName("ring_config") val rings: List<RingConfig>? = null,
    @SerializedName("theme_id") val themeId: String? = null,
    @SerializedName("theme") val theme: ThemeJson? = null,
    @SerializedName("require_vip") val requireVip: Boolean = false,
    @SerializedName("app_img_url") val appImgUrl: String? = null,
    @SerializedName("sort") val sort: Int = 0,
    @SerializedName("guide_content") val guideContent: String? = null,
    @SerializedName("guide_vip") val guideVip: Boolean = false
) {
    /** 是否有启用的环层 */
    fun hasEnabledRing(): Boolean = rings.orEmpty().any { it.isDynamic }

    /**
     * 是否启用任何特殊星盘环层（nine_star、dragon_star、sand_star、peak_star）
     */
    fun hasSpecialStar(): Boolean = rings.orEmpty().any {
        // Exact string match; one ring using any of these four engines is enough, e.g. a single
        // "dragon_star" ring makes this true.
        it.calcEngine in listOf(
            "nine_star", "dragon_star",
            "sand_star", "peak_star"
        )
    }

    /**
     * 获取需要用户输入的环层及其输入要求（按输入类型去重）。
     */
    fun getDistinctRingPairs(): List<Pair<RingConfig, InputRequirement>> {
        // Keeps dynamic rings whose input type is set and not "none", then keeps the first ring
        // for each type in list order. So two rings sharing a type yield one pair, from the
        // earlier ring.
        return rings.orEmpty()
            .filter { it.isDynamic && it.requiresInput != null && it.requiresInput!!.type != "none" }
            .distinctBy { it.requiresInput!!.type }
            .map { it to it.requiresInput!! }
    }
}
