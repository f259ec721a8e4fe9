/*
 * Lists the four layout styles a theme can choose for result items.
 */
package plus.luopan.renderer

enum class ResultStyle {
    SECTOR,
    ARROW,
    ICON_BADGE,
    GLOW_PALACE
}
