/*
 * Gson wrapper whose templates list stays empty when the key is missing.
 */
package plus.luopan.engine.data

import com.google.gson.annotations.SerializedName

data class TemplateListResponse(
    @SerializedName("templates") val templates: List<CompassTemplate> = emptyList()
)
