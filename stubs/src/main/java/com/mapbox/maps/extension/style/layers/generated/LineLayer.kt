// Stand-in for Mapbox Maps SDK's LineLayer and its DSL: keeps the properties set, draws nothing.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer

class LineLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun lineColor(lineColor: Expression) { properties["line-color"] = lineColor }
    fun lineWidth(lineWidth: Double) { properties["line-width"] = lineWidth }
    fun lineOpacity(lineOpacity: Double) { properties["line-opacity"] = lineOpacity }
}

fun lineLayer(layerId: String, sourceId: String, block: LineLayer.() -> Unit) =
    LineLayer(layerId, sourceId).apply(block)
