/*
 * Describes one track segment: ids, a description, a sort number, a polyline URL, an optional list
 * of points, three double measures and an int type. The fields are package-private, so
 * same-package code can bypass the accessors. The point list and the polyline URL are separate
 * fields, and nothing here loads the list from the URL.
 */
package com.zenrera.hdearth.entity;

import java.util.List;

public class TrackInfoData {
    String guid;
    String trackId;
    String segmentDesc; // 分段描述
    /**
     * Only stored here: the class is not Comparable, so any ordering by sortNum is done by
     * callers.
     */
    int sortNum;
    String polylineUrl; // 轨迹点文本的 URL
    /**
     * The list is null until set, and it is kept by reference, so outside edits to it are seen
     * here.
     */
    List<TrackPointData> trackPointDataList;

    /**
     * totalTime, tourTime and overallLength are unrelated doubles; there is no check that tourTime
     * stays within totalTime, and no unit is fixed.
     */
    double totalTime;
    double tourTime;
    double overallLength;

    /**
     * type is a raw int with no allowed set of values enforced.
     */
    int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    public double getTourTime() {
        return tourTime;
    }

    public void setTourTime(double tourTime) {
        this.tourTime = tourTime;
    }

    public double getOverallLength() {
        return overallLength;
    }

    public void setOverallLength(double overallLength) {
        this.overallLength = overallLength;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getSegmentDesc() {
        return segmentDesc;
    }

    public void setSegmentDesc(String segmentDesc) {
        this.segmentDesc = segmentDesc;
    }

    public int getSortNum() {
        return sortNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public String getPolylineUrl() {
        return polylineUrl;
    }

    public void setPolylineUrl(String polylineUrl) {
        this.polylineUrl = polylineUrl;
    }

    public List<TrackPointData> getTrackPointDataList() {
        return trackPointDataList;
    }

    public void setTrackPointDataList(List<TrackPointData> trackPointDataList) {
        this.trackPointDataList = trackPointDataList;
    }
}
