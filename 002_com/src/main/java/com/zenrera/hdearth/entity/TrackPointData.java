package com.zenrera.hdearth.entity;

public class TrackPointData {
    private String id;
    private String guid;
    private String trackId;
    private String trackSegmentId;
    private String segmentDesc;
    private int segmentSortNum;
    private int sortNum;
    private double lat;
    private double lon;
    private String title;
    private String subTitle;
    private String mainPic;
    private double trafficDistance;
    private double trafficTime;
    private String trafficTypeName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setTrackSegmentId(String trackSegmentId) {
        this.trackSegmentId = trackSegmentId;
    }

    public String getSegmentDesc() {
        return segmentDesc;
    }

    public void setSegmentDesc(String segmentDesc) {
        this.segmentDesc = segmentDesc;
    }

    public void setSegmentSortNum(int segmentSortNum) {
        this.segmentSortNum = segmentSortNum;
    }

    public int getSortNum() {
        return sortNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getMainPic() {
        return mainPic;
    }

    public void setMainPic(String mainPic) {
        this.mainPic = mainPic;
    }

    public double getTrafficDistance() {
        return trafficDistance;
    }

    public void setTrafficDistance(double trafficDistance) {
        this.trafficDistance = trafficDistance;
    }

    public double getTrafficTime() {
        return trafficTime;
    }

    public void setTrafficTime(double trafficTime) {
        this.trafficTime = trafficTime;
    }

    public String getTrafficTypeName() {
        return trafficTypeName;
    }

    public void setTrafficTypeName(String trafficTypeName) {
        this.trafficTypeName = trafficTypeName;
    }
}
