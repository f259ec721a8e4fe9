/*
 * Carries one map content record: ids, a title, a lon/lat position with a scale string, display
 * texts and image URLs, counters, creator and updater details, timestamps and several int status
 * codes. Every field is a plain mutable value that is set and read through its own accessor. No
 * method derives one field from another, so viewNum and initialViewNum, for example, are never
 * summed here. Unset ints and longs read 0 and unset strings read null, which callers cannot tell
 * apart from explicit zeros.
 */
package com.zenrera.hdearth.entity;

public class RoverData {

    /**
     * guid and objectId are separate strings; the class enforces no uniqueness and no link between
     * them.
     */
    private String guid;
    private String objectId;
    /**
     * objectType is a raw int with no allowed set of values checked here.
     */
    private int objectType;

    private String title;
    /**
     * The position is declared lon first, the reverse of the lat/lng order in AdConfigData, so
     * setLon and setLat must be matched by name to avoid swapping them.
     */
    private double lon;
    private double lat;
    /**
     * scaleNum is a String, not a number, so callers must parse it and handle null or non-numeric
     * text.
     */
    private String scaleNum;

    /**
     * baseMapId is a String, whereas AdConfigData keeps map_id as an int; nothing here converts
     * between the two.
     */
    private String baseMapId;
    /**
     * These initial counts are kept apart from viewNum and are never added to it by this class.
     */
    private int initialViewNum;
    private int initialCollectionNum;
    private String showAddress;
    private String labelName;
    private String cornerPic;
    private String coverUrl;

    private int viewNum;
    /**
     * createTime and updateTime are plain longs with no ordering enforced, so updateTime may be
     * set earlier than createTime.
     */
    private long createTime;

    /**
     * The creator is recorded by guid alone, while the updater below carries guid, name, nick name
     * and avatar URL.
     */
    private String createUserGuid;

    private String updateUserGuid;
    private String updateUserName;
    private String updateUserNickName;
    private String updateUserAvatarUrl;

    private long updateTime;

    /**
     * isDelete is an int rather than a boolean, so which values mean deleted is decided outside
     * this class.
     */
    private int isDelete;
    //标记是否被访问过
    private int isVisted;
    /**
     * visitType, topicType and parentId are raw int codes; parentId is an int even though other
     * ids here are strings.
     */
    private int visitType;
    private int topicType;
    private int parentId;
    /**
     * operationDesc and operationDescUrl are independent strings; neither is built from the other.
     */
    private String operationDesc;
    private String operationDescUrl;
    /**
     * topicName, aliasName and topicDesc are stored as given, with no fallback from one to another
     * when one is null.
     */
    private String topicName;
    private String aliasName;
    private String topicDesc;
    /**
     * useStatus and canSearch are raw ints; the class attaches no meaning to their values.
     */
    private int useStatus;
    private int canSearch;

    /**
     * The accessor names keep the field's spelling, so callers must use getIsVisted and
     * setIsVisted exactly as written.
     */
    public int getIsVisted() {
        return isVisted;
    }

    public void setIsVisted(int isVisted) {
        this.isVisted = isVisted;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public int getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(int useStatus) {
        this.useStatus = useStatus;
    }

    public int getCanSearch() {
        return canSearch;
    }

    public void setCanSearch(int canSearch) {
        this.canSearch = canSearch;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }

    public String getCreateUserGuid() {
        return createUserGuid;
    }

    public void setCreateUserGuid(String createUserGuid) {
        this.createUserGuid = createUserGuid;
    }

    public String getUpdateUserGuid() {
        return updateUserGuid;
    }

    public void setUpdateUserGuid(String updateUserGuid) {
        this.updateUserGuid = updateUserGuid;
    }

    public String getUpdateUserName() {
        return updateUserName;
    }

    public void setUpdateUserName(String updateUserName) {
        this.updateUserName = updateUserName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getVisitType() {
        return visitType;
    }

    public void setVisitType(int visitType) {
        this.visitType = visitType;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getOperationDesc() {
        return operationDesc;
    }

    public void setOperationDesc(String operationDesc) {
        this.operationDesc = operationDesc;
    }

    public String getOperationDescUrl() {
        return operationDescUrl;
    }

    public void setOperationDescUrl(String operationDescUrl) {
        this.operationDescUrl = operationDescUrl;
    }

    public String getUpdateUserNickName() {
        return updateUserNickName;
    }

    public void setUpdateUserNickName(String updateUserNickName) {
        this.updateUserNickName = updateUserNickName;
    }

    public String getUpdateUserAvatarUrl() {
        return updateUserAvatarUrl;
    }

    public void setUpdateUserAvatarUrl(String updateUserAvatarUrl) {
        this.updateUserAvatarUrl = updateUserAvatarUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getScaleNum() {
        return scaleNum;
    }

    public void setScaleNum(String scaleNum) {
        this.scaleNum = scaleNum;
    }

    public String getBaseMapId() {
        return baseMapId;
    }

    public void setBaseMapId(String baseMapId) {
        this.baseMapId = baseMapId;
    }

    public int getInitialViewNum() {
        return initialViewNum;
    }

    public void setInitialViewNum(int initialViewNum) {
        this.initialViewNum = initialViewNum;
    }

    public int getInitialCollectionNum() {
        return initialCollectionNum;
    }

    public void setInitialCollectionNum(int initialCollectionNum) {
        this.initialCollectionNum = initialCollectionNum;
    }

    public String getShowAddress() {
        return showAddress;
    }

    public void setShowAddress(String showAddress) {
        this.showAddress = showAddress;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getCornerPic() {
        return cornerPic;
    }

    public void setCornerPic(String cornerPic) {
        this.cornerPic = cornerPic;
    }

    public int getViewNum() {
        return viewNum;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }
}
