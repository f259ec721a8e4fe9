/*
 * Carries one advertising policy record: a master switch, a type string, two groups of paired
 * on/off flags, a show count and an event id. Every boolean defaults to false when unset, so an
 * empty instance reports all ads as off. The class never combines the switches, so any precedence
 * between masterSwitch, unAttributionSwitch and the per-ad flags is decided by callers.
 */
package com.zenrera.hdearth.entity;

public class AdConfigData2 {
    private boolean masterSwitch;//广告总开关 T 显示广告 F 不显示广告

    /**
     * adType is a free String; no check limits it to the values its comment names, so comparisons
     * should allow for null or other text.
     */
    private String adType;//广告类型 splash 开屏 pop 插屏

    private boolean unAttributionSwitch;//首包开关 T 有首包策略 F 没有首包策略

    /**
     * Only stored here: no method increments or resets adShowNum.
     */
    private int adShowNum;//广告展示次数 （需客户端自己统计）

    private boolean attributionAd1Status;//投放广告1开关

    private boolean attributionAd2Status;//投放广告2开关

    private boolean unAttributionAd1Status;//首包广告1开关

    private boolean unAttributionAd2Status;//首包广告2开关

    /**
     * eventId stays null until set, and this class never fills it in.
     */
    private String eventId;//上报eventId

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getAdShowNum() {
        return adShowNum;
    }

    public void setAdShowNum(int adShowNum) {
        this.adShowNum = adShowNum;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public boolean isMasterSwitch() {
        return masterSwitch;
    }

    public void setMasterSwitch(boolean masterSwitch) {
        this.masterSwitch = masterSwitch;
    }

    public boolean isUnAttributionSwitch() {
        return unAttributionSwitch;
    }

    public void setUnAttributionSwitch(boolean unAttributionSwitch) {
        this.unAttributionSwitch = unAttributionSwitch;
    }

    public boolean isAttributionAd1Status() {
        return attributionAd1Status;
    }

    public void setAttributionAd1Status(boolean attributionAd1Status) {
        this.attributionAd1Status = attributionAd1Status;
    }

    public boolean isAttributionAd2Status() {
        return attributionAd2Status;
    }

    public void setAttributionAd2Status(boolean attributionAd2Status) {
        this.attributionAd2Status = attributionAd2Status;
    }

    public boolean isUnAttributionAd1Status() {
        return unAttributionAd1Status;
    }

    public void setUnAttributionAd1Status(boolean unAttributionAd1Status) {
        this.unAttributionAd1Status = unAttributionAd1Status;
    }

    public boolean isUnAttributionAd2Status() {
        return unAttributionAd2Status;
    }

    public void setUnAttributionAd2Status(boolean unAttributionAd2Status) {
        this.unAttributionAd2Status = unAttributionAd2Status;
    }
}
