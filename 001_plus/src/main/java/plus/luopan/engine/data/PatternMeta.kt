/*
 * Bundles a pattern's verdict text, its hex display colour and a classic summary.
 */
package plus.luopan.engine.data

data class PatternMeta(val verdict: String, val verdictColorHex: String, val classicSummary: String)
