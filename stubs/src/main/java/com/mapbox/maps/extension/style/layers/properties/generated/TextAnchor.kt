// Stand-in for Mapbox Maps SDK's TextAnchor layer property: its style-spec value only.
package com.mapbox.maps.extension.style.layers.properties.generated

enum class TextAnchor(val value: String) { CENTER("center"), BOTTOM("bottom") }
