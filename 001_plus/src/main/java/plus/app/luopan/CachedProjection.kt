package plus.app.luopan

import plus.luopan.engine.calculator.AuxStarResult
import plus.luopan.engine.calculator.NineStarResult
import plus.luopan.engine.calculator.YearStarEntry
import plus.luopan.renderer.PaipanTheme

/** Cached projection state. */
data class CachedProjection(
    val type: String,                       // "eight_mansions", "nine_star", "aux_star"
    val nineStarResult: NineStarResult? = null,
    val houseStars: Map<Int, YearStarEntry>? = null,
    val auxStarResult: AuxStarResult? = null,
    val theme: PaipanTheme,
)
