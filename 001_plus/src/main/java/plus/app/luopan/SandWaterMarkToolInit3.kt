/*
 * Configures a symbol layer to draw each feature's label property as 13-point text, coloured by
 * its textColor property with a white halo. The text is anchored at its bottom and shifted up half
 * an em so it sits above the point, and it is always visible and may overlap other symbols.
 */
package plus.app.luopan

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.generated.SymbolLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

private object SandWaterMarkToolInit3 : Function1<SymbolLayerDsl, Unit> {
    override fun invoke(symbolLayer: SymbolLayerDsl) {
        // Configure text field to use the label property from feature properties
        symbolLayer.textField(Expression.get("label"))
        symbolLayer.textSize(13.0)
        symbolLayer.textColor(Expression.get("textColor"))
        symbolLayer.textHaloColor("#FFFFFF")
        symbolLayer.textHaloWidth(1.5)
        symbolLayer.textAnchor(TextAnchor.BOTTOM)
        symbolLayer.textOffset(listOf(0.0, -0.5))
        symbolLayer.textAllowOverlap(true)
        symbolLayer.visibility(Visibility.VISIBLE)
    }
}
