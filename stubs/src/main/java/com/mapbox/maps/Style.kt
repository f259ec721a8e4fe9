// Stand-in for Mapbox Maps SDK's Style: keeps the sources and layers (with their properties) that
// the code adds, so they can be read back; draws nothing.
package com.mapbox.maps

import com.mapbox.bindgen.Value
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.Source

class Style {
    /** Sources and layers by id, in the order they were added. */
    val sources = LinkedHashMap<String, Source>()
    val layers = LinkedHashMap<String, Layer>()

    fun styleSourceExists(sourceId: String) = sourceId in sources

    fun styleLayerExists(layerId: String) = layerId in layers

    fun setStyleLayerProperty(layerId: String, property: String, value: Value) {
        layers[layerId]?.properties?.put(property, value.contents)
    }
}
