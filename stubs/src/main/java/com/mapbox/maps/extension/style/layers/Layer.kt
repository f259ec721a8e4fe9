// Stand-in for Mapbox Maps SDK's style layers: a layer keeps its source id and the properties set on
// it (by style-spec name); addLayer keeps it in the Style; draws nothing.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style

abstract class Layer(val layerId: String, val sourceId: String) {
    val properties = LinkedHashMap<String, Any?>()
}

fun Style.addLayer(layer: Layer) {
    layers[layer.layerId] = layer
}
