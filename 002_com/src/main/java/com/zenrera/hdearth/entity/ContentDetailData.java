package com.zenrera.hdearth.entity;

import java.util.List;

public class ContentDetailData {
    private String name;
    private String foreignName;
    private double lat;
    private double lon;
    private String subTitle;
    private String recommendReason;
    private String mainPic;
    private String address;
    private String businessHours;
    private String priceCost;
    private String transportation;
    private List<QaData> qaDataList;
    private List<QaData> positiveList;
    private List<QaData> negativeList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getForeignName() {
        return foreignName;
    }

    public void setForeignName(String foreignName) {
        this.foreignName = foreignName;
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

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    public String getMainPic() {
        return mainPic;
    }

    public void setMainPic(String mainPic) {
        this.mainPic = mainPic;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public String getPriceCost() {
        return priceCost;
    }

    public void setPriceCost(String priceCost) {
        this.priceCost = priceCost;
    }

    public String getTransportation() {
        return transportation;
    }

    public void setTransportation(String transportation) {
        this.transportation = transportation;
    }

    public List<QaData> getQaDataList() {
        return qaDataList;
    }

    public void setQaDataList(List<QaData> qaDataList) {
        this.qaDataList = qaDataList;
    }

    public List<QaData> getPositiveList() {
        return positiveList;
    }

    public void setPositiveList(List<QaData> positiveList) {
        this.positiveList = positiveList;
    }

    public List<QaData> getNegativeList() {
        return negativeList;
    }

    public void setNegativeList(List<QaData> negativeList) {
        this.negativeList = negativeList;
    }
}
