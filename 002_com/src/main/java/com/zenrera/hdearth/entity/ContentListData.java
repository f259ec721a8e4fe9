package com.zenrera.hdearth.entity;

import java.util.List;

public class ContentListData {
    private String guid;
    private String relId;
    private String title;
    private String subTitle;
    private String recommendReason;
    private String mainPic;
    private int type;
    private boolean routes;
    private double overallLength;
    private double totalTime;
    private double lat;
    private double lon;
    private String businessHours;
    private String operationDesc;
    private String userAvatarUrl;
    private String userNickName;
    private List<String> imgs;
    private List<RouteData> routeDatas;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setRelId(String relId) {
        this.relId = relId;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRoutes(boolean routes) {
        this.routes = routes;
    }

    public double getOverallLength() {
        return overallLength;
    }

    public void setOverallLength(double overallLength) {
        this.overallLength = overallLength;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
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

    public String getBusinessHours() {
        return businessHours;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public String getOperationDesc() {
        return operationDesc;
    }

    public void setOperationDesc(String operationDesc) {
        this.operationDesc = operationDesc;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public List<RouteData> getRouteDatas() {
        return routeDatas;
    }

    public void setRouteDatas(List<RouteData> routeDatas) {
        this.routeDatas = routeDatas;
    }
}
