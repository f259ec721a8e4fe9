// Stand-in for Mapbox Maps SDK's style sources: addSource keeps a source in the Style by its id and
// getSourceAs hands it back; draws nothing.
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.Style

abstract class Source(val sourceId: String)

fun Style.addSource(source: Source) {
    sources[source.sourceId] = source
}

inline fun <reified T : Source> Style.getSourceAs(sourceId: String): T? = sources[sourceId] as? T
