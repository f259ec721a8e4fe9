/*
 * Holds one placed mark: position, bearing, mountain and star names, verdict and display label.
 */
package plus.app.luopan

data class MarkEntry(
    val id: Long,
    val lat: Double,
    val lng: Double,
    val bearingDeg: Double,
    val mountainName: String,
    val starName: String,
    val isAuspicious: Boolean,
    val label: String
)
