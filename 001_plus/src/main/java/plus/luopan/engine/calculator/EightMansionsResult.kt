/*
 * Carries createResult's output, where sittingMountain and houseStars are both null when no
 * sitting mountain was passed.
 */
package plus.luopan.engine.calculator

data class EightMansionsResult(
    val birthYear: Int,
    val isMale: Boolean,
    val minguaNumber: Int,
    val minguaName: String,
    val isEastGroup: Boolean,
    val sittingMountain: String?,
    val houseStars: Map<Int, YearStarEntry>?
)
