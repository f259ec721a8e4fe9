/*
 * Groups nullable overrides for a needle's offset, background tint, text tint and annotation.
 */
package plus.luopan.renderer

data class NeedleConfig(
    val offsetOverride: Float?,
    val bgTint: Int?,
    val textTint: Int?,
    val annotation: String?     // 批注
)
