// Stand-in for Mapbox Maps SDK's FillLayer and its DSL: keeps the properties set, draws nothing.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer

class FillLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun fillColor(fillColor: Expression) { properties["fill-color"] = fillColor }
    fun fillOpacity(fillOpacity: Double) { properties["fill-opacity"] = fillOpacity }
}

fun fillLayer(layerId: String, sourceId: String, block: FillLayer.() -> Unit) =
    FillLayer(layerId, sourceId).apply(block)
