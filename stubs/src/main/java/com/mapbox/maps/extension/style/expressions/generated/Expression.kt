// Stand-in for Mapbox Maps SDK's style Expression: keeps its operator and arguments, evaluates nothing.
package com.mapbox.maps.extension.style.expressions.generated

class Expression(val operator: String, val arguments: List<Any>) {
    companion object {
        /** Reads a feature property by name. */
        fun get(key: String) = Expression("get", listOf(key))
    }
}
