package com.zenrera.hdearth.entity;

import java.util.List;

public class CountryCityData {
    private String name;
    private String guid;
    private int sortNum;
    private List<CityData2> cityDataList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public List<CityData2> getCityDataList() {
        return cityDataList;
    }

    public void setCityDataList(List<CityData2> cityDataList) {
        this.cityDataList = cityDataList;
    }
}
