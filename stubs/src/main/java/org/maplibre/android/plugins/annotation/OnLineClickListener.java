// Stand-in for the MapLibre annotation plugin's OnLineClickListener: true consumes the click.
package org.maplibre.android.plugins.annotation;

public interface OnLineClickListener {
    boolean onAnnotationClick(Line line);
}
