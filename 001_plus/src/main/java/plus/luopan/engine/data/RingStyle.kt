/*
 * Per-ring style parsed by Gson, with nullable colour strings that stay unset when absent and a
 * fontScale that defaults to 1.0.
 */
package plus.luopan.engine.data

import com.google.gson.annotations.SerializedName

data class RingStyle(
    @SerializedName("bgColor") val bgColor: String? = null,
    @SerializedName("textColor") val textColor: String? = null,
    @SerializedName("borderColor") val borderColor: String? = null,
    @SerializedName("fontScale") val fontScale: Float = 1.0f
)
