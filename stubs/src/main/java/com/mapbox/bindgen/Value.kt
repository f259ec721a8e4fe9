// Stand-in for Mapbox's bindgen Value: keeps the plain value it wraps, draws nothing.
package com.mapbox.bindgen

class Value(val contents: Any?) {
    companion object {
        @JvmStatic
        fun valueOf(value: String) = Value(value)
    }
}
