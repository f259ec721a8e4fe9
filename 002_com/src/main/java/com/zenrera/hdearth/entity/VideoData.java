/*
 * Describes one video entry through ten String fields: group title, description and image,
 * recommend image, title and category, a url, a second value, a creator and an id. Each field is
 * set and read only through its own accessor. None is derived from another, so url and videoId can
 * disagree without anything here noticing. Unset fields read null.
 */
package com.zenrera.hdearth.entity;

public class VideoData {
    private String groupTitle;
    private String description;
    private String groupImg;

    private String recommendImg;

    /**
     * The field and its accessors are spelled recommengTitle, and callers must use that exact
     * spelling.
     */
    private String recommengTitle;

    private String url;

    private String recommendCategory;

    /**
     * second is a String, so any numeric use needs parsing, with null and non-numeric text handled
     * by the caller.
     */
    private String second;

    private String creator;

    /**
     * videoId is held apart from url and is never extracted from it.
     */
    private String videoId;

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroupImg() {
        return groupImg;
    }

    public void setGroupImg(String groupImg) {
        this.groupImg = groupImg;
    }

    public String getRecommendImg() {
        return recommendImg;
    }

    public void setRecommendImg(String recommendImg) {
        this.recommendImg = recommendImg;
    }

    public String getRecommengTitle() {
        return recommengTitle;
    }

    public void setRecommengTitle(String recommengTitle) {
        this.recommengTitle = recommengTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRecommendCategory() {
        return recommendCategory;
    }

    public void setRecommendCategory(String recommendCategory) {
        this.recommendCategory = recommendCategory;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
