package com.zenrera.hdearth.entity;

import java.util.Objects;

public class CityData2 {
    private String guid;
    private String name;
    private int cityType;
    private String img;
    private String parentGuid;
    private String recommended;
    private double lat;
    private double lon;
    private String mapNum;
    private int sortNum;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCityType(int cityType) {
        this.cityType = cityType;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public String getRecommended() {
        return recommended;
    }

    public void setRecommended(String recommended) {
        this.recommended = recommended;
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

    public String getMapNum() {
        return mapNum;
    }

    public void setMapNum(String mapNum) {
        this.mapNum = mapNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    // 同一城市（guid 相同）在城市总表中只保留一份
    @Override
    public boolean equals(Object o) {
        return o instanceof CityData2 && Objects.equals(guid, ((CityData2) o).guid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(guid);
    }
}
