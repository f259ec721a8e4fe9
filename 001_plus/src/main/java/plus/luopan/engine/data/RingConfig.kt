/*
 * Gson-mapped settings for one ring. Every parameter has a default, so Kotlin generates a no-arg
 * constructor, and any field missing from the JSON keeps its default here.
 */
package plus.luopan.engine.data

import com.google.gson.annotations.SerializedName

data class RingConfig(
    @SerializedName("ringTypeId") var ringTypeId: String = "",
    @SerializedName("isDynamic") var isDynamic: Boolean = false,
    @SerializedName("calcEngine") var calcEngine: String? = null,
    @SerializedName("requiresInput") var requiresInput: InputRequirement? = null,
    @SerializedName("style") var style: RingStyle? = null,
    @SerializedName("offsetDeg") var offsetDeg: Float = 0f,
    /** 层权重 */
    @SerializedName("weight") var weight: Int = 0
)
