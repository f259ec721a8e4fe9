/*
 * Pairs a tile URL and a year string with a coordinate array, with no parsing of the year.
 */
package com.zenrera.hdearth.entity;

public class CityHistoryData {
    private String tileUrl;

    /**
     * The array is stored and returned by reference, so edits made through the getter or to the
     * caller's array show up here; its length is never checked.
     */
    private double[] coordinates;

    private String year;

    public String getTileUrl() {
        return tileUrl;
    }

    public void setTileUrl(String tileUrl) {
        this.tileUrl = tileUrl;
    }

    public double[] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(double[] coordinates) {
        this.coordinates = coordinates;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
