// Stand-in for the MapLibre annotation plugin's SymbolManager: keeps the symbols it creates by id
// until they are deleted or the manager is destroyed.
package org.maplibre.android.plugins.annotation;

import androidx.collection.LongSparseArray;

import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.Style;

public class SymbolManager {
    private final LongSparseArray<Symbol> annotations = new LongSparseArray<>();
    private long nextId;

    public SymbolManager(MapView mapView, MapLibreMap map, Style style) {
    }

    public Symbol create(SymbolOptions options) {
        Symbol symbol = new Symbol(nextId++, options);
        annotations.put(symbol.getId(), symbol);
        return symbol;
    }

    public void delete(Symbol symbol) {
        annotations.remove(symbol.getId());
    }

    public LongSparseArray<Symbol> getAnnotations() {
        return annotations;
    }

    public void onDestroy() {
        annotations.clear();
    }
}
