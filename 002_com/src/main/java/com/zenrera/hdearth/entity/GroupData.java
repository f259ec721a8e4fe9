package com.zenrera.hdearth.entity;

public class GroupData {
    private String groupId;
    private String groupName;
    private String groupImg;
    private String isRecommed;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupImg() {
        return groupImg;
    }

    public void setGroupImg(String groupImg) {
        this.groupImg = groupImg;
    }

    public void setIsRecommed(String isRecommed) {
        this.isRecommed = isRecommed;
    }
}
