/*
 * Gson model of a compass colour theme. It has an id that defaults to "base", a name, and nullable
 * colour strings for the background, rim, text, dividers, cardinal marks, center, needle, and
 * water, wood, fire, earth and metal.
 */
package plus.luopan.engine.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps these
 * defaults for keys missing from the JSON.
 */
data class ThemeJson(
    @SerializedName("id") val id: String = "base",
    @SerializedName("name") val name: String = "",
    @SerializedName("backgroundColor") val backgroundColor: String? = null,
    @SerializedName("outerRimColor") val outerRimColor: String? = null,
    @SerializedName("primaryTextColor") val primaryTextColor: String? = null,
    @SerializedName("secondaryTextColor") val secondaryTextColor: String? = null,
    @SerializedName("dividerColor") val dividerColor: String? = null,
    @SerializedName("cardinalColor") val cardinalColor: String? = null,
    @SerializedName("centerColor") val centerColor: String? = null,
    @SerializedName("needleColor") val needleColor: String? = null,
    @SerializedName("colorWater") val colorWater: String? = null,
    @SerializedName("colorWood") val colorWood: String? = null,
    @SerializedName("colorFire") val colorFire: String? = null,
    @SerializedName("colorEarth") val colorEarth: String? = null,
    @SerializedName("colorMetal") val colorMetal: String? = null
)
