/*
 * Describes one route: an id, a list of LatLng points, explicit start and end points, a name and a
 * selection flag. Only the flag has a setter, so everything else is fixed once the constructor has
 * run.
 */
package com.zenrera.hdearth.entity;

import java.util.List;

import org.maplibre.android.geometry.LatLng;

public class RouteData {

    private String id;
    /**
     * The list is kept by reference, so changes made to the caller's list or through
     * getCoordinates() are seen here.
     */
    private List<LatLng> coordinates;
    /**
     * startPoint and endPoint are stored apart from the list and are not checked against its first
     * or last entry.
     */
    private LatLng startPoint;
    private LatLng endPoint;
    private String routeName;
    private boolean isSelected; // 表示路线是否被选中

    public RouteData(String id, List<LatLng> coordinates, LatLng startPoint, LatLng endPoint, String routeName) {
        this.id = id;
        this.coordinates = coordinates;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.routeName = routeName;
        this.isSelected = false; // 默认未选中
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getCoordinates() {
        return coordinates;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    public String getRouteName() {
        return routeName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
