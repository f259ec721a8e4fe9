/*
 * Inverts NineStarCalc.mountainPalaces into palace number to its mountain keys, built on first
 * use.
 */
package plus.luopan.engine.calculator

internal val nineStarPalaceMountains: Map<Int, List<String>> by lazy {
    NineStarCalc.mountainPalaces.entries.groupBy(
        keySelector = { it.value.toInt() },
        valueTransform = { it.key },
    )
}
