// Stand-in for Mapbox Maps SDK's SymbolLayer and SymbolLayerDsl: keeps the properties set, draws
// nothing.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

interface SymbolLayerDsl {
    fun textField(textField: Expression)
    fun textSize(textSize: Double)
    fun textColor(textColor: Expression)
    fun textColor(textColor: String)
    fun textHaloColor(textHaloColor: Expression)
    fun textHaloColor(textHaloColor: String)
    fun textHaloWidth(textHaloWidth: Double)
    fun textAnchor(textAnchor: TextAnchor)
    fun textOffset(textOffset: List<Double>)
    fun textFont(textFont: List<String>)
    fun textAllowOverlap(textAllowOverlap: Boolean)
    fun textIgnorePlacement(textIgnorePlacement: Boolean)
    fun visibility(visibility: Visibility)
}

class SymbolLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId), SymbolLayerDsl {
    override fun textField(textField: Expression) { properties["text-field"] = textField }
    override fun textSize(textSize: Double) { properties["text-size"] = textSize }
    override fun textColor(textColor: Expression) { properties["text-color"] = textColor }
    override fun textColor(textColor: String) { properties["text-color"] = textColor }
    override fun textHaloColor(textHaloColor: Expression) { properties["text-halo-color"] = textHaloColor }
    override fun textHaloColor(textHaloColor: String) { properties["text-halo-color"] = textHaloColor }
    override fun textHaloWidth(textHaloWidth: Double) { properties["text-halo-width"] = textHaloWidth }
    override fun textAnchor(textAnchor: TextAnchor) { properties["text-anchor"] = textAnchor.value }
    override fun textOffset(textOffset: List<Double>) { properties["text-offset"] = textOffset }
    override fun textFont(textFont: List<String>) { properties["text-font"] = textFont }
    override fun textAllowOverlap(textAllowOverlap: Boolean) { properties["text-allow-overlap"] = textAllowOverlap }
    override fun textIgnorePlacement(textIgnorePlacement: Boolean) { properties["text-ignore-placement"] = textIgnorePlacement }
    override fun visibility(visibility: Visibility) { properties["visibility"] = visibility.value }
}

fun symbolLayer(layerId: String, sourceId: String, block: SymbolLayerDsl.() -> Unit) =
    SymbolLayer(layerId, sourceId).apply(block)
