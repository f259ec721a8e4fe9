// Stand-in for Mapbox Maps SDK's Visibility layer property: its style-spec value only.
package com.mapbox.maps.extension.style.layers.properties.generated

enum class Visibility(val value: String) { VISIBLE("visible"), NONE("none") }
