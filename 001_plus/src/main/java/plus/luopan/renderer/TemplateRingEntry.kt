/*
 * Pairs a ring config with an optional renderer, an optional special type and an integer weight.
 */
package plus.luopan.renderer

import app.compass.dial.BaseRenderer
import plus.luopan.engine.data.RingConfig

data class TemplateRingEntry(
    val config: RingConfig,
    val ring: BaseRenderer?,
    val specialType: String?,
    val weight: Int
)
