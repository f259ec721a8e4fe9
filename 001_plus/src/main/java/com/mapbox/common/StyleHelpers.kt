/*
 * Small helpers that forward to map style, Gson, logging and string-building calls, so callers can
 * build expressions and property values, apply them to layers, read and write JSON values, and
 * assemble log text. Each helper is one call or a short chain and keeps no state of its own. The
 * only shared objects are the StringBuilder, JsonObject, layer or manager that a caller passes in,
 * and the helpers change these in place. Most helpers are inline, so their bodies are copied into
 * each call site. The file-level suppression lets this code call members that would otherwise not
 * be visible from here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.mapbox.common

import android.util.Log
import android.view.View
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.mapbox.bindgen.RecordUtils
import com.mapbox.bindgen.Value
import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.MapboxLogger
import com.mapbox.maps.StyleManager
import com.mapbox.maps.StylePropertyValue
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.generated.FillExtrusionLayer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.LocationIndicatorLayer
import com.mapbox.maps.extension.style.layers.generated.ModelLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.properties.PropertyValue
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.types.StyleTransition
import com.mapbox.maps.extension.style.utils.ColorUtils
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.umeng.commonsdk.debug.UMLogUtils
import java.util.Locale

// Always throws, whatever the receiver is.
internal fun Any?.throwClassCast() {
    throw ClassCastException()
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun GeoJsonSource.setEmptyFeatureCollection() {
    // Replaces the source's data with a collection that holds no features, so any layer drawing
    // from it shows nothing until new data is set.
    featureCollection(FeatureCollection.fromFeatures(emptyList()))
}

fun logError(message: String, throwable: Exception, tag: String) {
    // The message and the exception's text are joined with no separator, so the message must
    // supply its own spacing: "Load failed: " with an IOException whose message is "x" logs "Load
    // failed: java.io.IOException: x".
    Log.e(tag, "$message$throwable")
}

fun logThrowable(message: String, throwable: Throwable, tag: String) {
    // Works like logError but accepts any Throwable, including errors that are not Exceptions.
    Log.e(tag, "$message$throwable")
}

internal inline fun Float.hashFloat(result: Int, prime: Int): Int {
    // Adds the float's raw bits to the running result before multiplying, and Int overflow wraps
    // silently: 1.0f has the bits 1065353216, so with result 0 and prime 31 the product wraps to
    // -1333788672. 0.0f and -0.0f have different bits, so they give different hashes.
    return prime * (result + java.lang.Float.floatToIntBits(this))
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun getStyleLayerPropertyDefault(layerType: String, property: String): Value {
    // Asks the style manager for the default of the property on the given layer type and returns
    // only the wrapped Value from the result.
    return StyleManager.getStyleLayerPropertyDefaultValue(layerType, property).value
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun createExpressionBuilder(operator: String): Expression.ExpressionBuilder {
    return Expression.ExpressionBuilder(operator)
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun buildExpression(block: Expression.Builder.() -> Unit, operator: String): Expression {
    // The block runs against a fresh builder for the operator before build() is called, so every
    // argument it adds ends up in the returned expression.
    return Expression.ExpressionBuilder(operator).apply(block).build()
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun createPropertyValue(name: String, value: Expression): PropertyValue<Expression> {
    return PropertyValue(name, value)
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun createTransitionPropertyValue(name: String, value: StyleTransition): PropertyValue<StyleTransition> {
    return PropertyValue(name, value)
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun String.parseVisibility(locale: Locale, oldChar: Char, newChar: Char): Visibility {
    // The text is upper-cased with the given locale before the character swap, so the locale
    // matters. With '-' swapped to '_', "none" becomes "NONE", but under a Turkish locale
    // "visible" becomes "VİSİBLE", with a dotted capital I.
    return Visibility.Companion.valueOf(uppercase(locale).replace(oldChar, newChar))
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun JsonElement.getAsDouble(): Double? {
    // Reads the element as a string and parses it, so "2.5" gives 2.5 and non-numeric text throws
    // NumberFormatException; this code never returns null.
    return asString.toDouble()
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun JsonElement.getAsColor(utils: ColorUtils): Int? {
    return utils.rgbaToColor(asString)
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun String.concatStringInt(int: Int): String {
    return StringBuilder().append(this).append(int).toString()
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun String.concatStrings(other: String, char: Char): String {
    return StringBuilder().append(this).append(other).append(char).toString()
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun String.appendUrl(stringBuilder: StringBuilder): String {
    // Changes the caller's builder and returns its entire contents, not just the part appended
    // here.
    return stringBuilder.append(UMLogUtils.makeUrl(this)).toString()
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun Double.appendDoubleChar(stringBuilder: StringBuilder, postfix: Char): String {
    // A builder holding "x=", with 1.5 and ',', returns "x=1.5," and keeps that text.
    return stringBuilder.append(this).append(postfix).toString()
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun Double.appendDouble(stringBuilder: StringBuilder, postfix: String) {
    // Formats through RecordUtils instead of a plain append and returns nothing, so callers read
    // the result from their own builder; appendLong below follows the same pattern.
    stringBuilder.append(RecordUtils.fieldToString(this)).append(postfix)
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun Long.appendLong(stringBuilder: StringBuilder, postfix: String) {
    stringBuilder.append(RecordUtils.fieldToString(this)).append(postfix)
}

// Only a null view passes; any other view fails with a ClassCastException.
@Suppress("NOTHING_TO_INLINE")
internal inline fun View?.rejectNonNullView() {
    if (this != null) throw ClassCastException()
}

internal inline fun StylePropertyValue.logStylePropertyValue(stringBuilder: StringBuilder, logTag: String) {
    // The value's JSON is appended after whatever prefix the caller's builder already holds, and
    // the whole builder is then logged as a warning; the builder keeps the appended JSON
    // afterwards.
    stringBuilder.append(value.toJson())
    MapboxLogger.logW(logTag, stringBuilder.toString())
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun FillExtrusionLayer.setFillExtrusionExpressionProperty(name: String, value: Expression) {
    // Each layer setter here wraps the name and the expression in a PropertyValue and passes it to
    // that layer's own setProperty.
    setProperty(PropertyValue(name, value))
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun FillLayer.setFillExpressionProperty(name: String, value: Expression) {
    setProperty(PropertyValue(name, value))
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun LineLayer.setLineExpressionProperty(name: String, value: Expression) {
    setProperty(PropertyValue(name, value))
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun LocationIndicatorLayer.setLocationIndicatorExpressionProperty(name: String, value: Expression) {
    setProperty(PropertyValue(name, value))
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun ModelLayer.setModelExpressionProperty(name: String, value: Expression) {
    setProperty(PropertyValue(name, value))
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun SymbolLayer.setSymbolExpressionProperty(name: String, value: Expression) {
    setProperty(PropertyValue(name, value))
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun PointAnnotationManager.enableDataDrivenAnnotationProperty(name: String, value: Double?, id: String) {
    // Stores the default under name, then enables the property under id, which is a separate
    // argument and need not equal name.
    dataDrivenPropertyDefaultValues.addProperty(name, value)
    enableDataDrivenProperty(id)
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun Double.addDoubleProperty(jsonObject: JsonObject, name: String) {
    jsonObject.addProperty(name, this)
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun Int.addColorProperty(utils: ColorUtils, jsonObject: JsonObject, name: String) {
    // Writes the color as the rgba string made by the utilities, not as the raw int, which is the
    // string form that getAsColor passes to rgbaToColor.
    jsonObject.addProperty(name, utils.colorToRgbaString(this))
}
