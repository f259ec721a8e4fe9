/*
 * Holds a flat set of advertising, map and location settings as plain mutable fields. Each field
 * is read and written only through its own getter and setter, with no validation and no derived
 * values. Nothing here ties one field to another: counts, gap times and ids are independent ints.
 * Any field never set keeps Java's default of 0, 0.0 or null, so callers must treat those defaults
 * as "not provided".
 */
package com.zenrera.hdearth.entity;

public class AdConfigData {
    /**
     * Both token strings are stored exactly as given; this class never checks them for null or
     * empty, and never replaces them.
     */
    private String jl_token;

    private String zk_token;

    /**
     * lat and lng are independent doubles with no range check, so a point at 0.0, 0.0 cannot be
     * told apart from a position that was never set.
     */
    private double lat;

    private double lng;

    private int map_id;

    /**
     * pop_add_num and pop_gap_time share their names and int type with the fields of AdPopData,
     * and the splash pair matches AdSplashData, but this class copies nothing into those classes
     * itself.
     */
    private int pop_add_num;

    private int pop_gap_time;

    private int splash_add_num;

    private int splash_gap_time;

    /**
     * quick_start, ad_load and ad_request_num are stored as raw ints; no particular value is given
     * a meaning here.
     */
    private int quick_start;

    private int ad_load;

    private int ad_request_num;

    private String vr_ad_tag;

    private int vr_id;

    /**
     * Stored as a whole int with no lower bound, so a negative count is accepted as is.
     */
    private int ad_rest_time;//广告休息天数

    /**
     * cheapMember is a raw int; the class does not link it to cheapMemberEvent.
     */
    private int cheapMember;

    private int cheapMemberEvent;//cheapMemberEvent 广告上报


    public int getCheapMember() {
        return cheapMember;
    }

    public void setCheapMember(int cheapMember) {
        this.cheapMember = cheapMember;
    }

    public int getCheapMemberEvent() {
        return cheapMemberEvent;
    }

    public void setCheapMemberEvent(int cheapMemberEvent) {
        this.cheapMemberEvent = cheapMemberEvent;
    }

    public int getAd_rest_time() {
        return ad_rest_time;
    }

    public void setAd_rest_time(int ad_rest_time) {
        this.ad_rest_time = ad_rest_time;
    }

    public int getVr_id() {
        return vr_id;
    }

    public void setVr_id(int vr_id) {
        this.vr_id = vr_id;
    }

    public String getVr_ad_tag() {
        return vr_ad_tag;
    }

    public void setVr_ad_tag(String vr_ad_tag) {
        this.vr_ad_tag = vr_ad_tag;
    }

    public int getAd_request_num() {
        return ad_request_num;
    }

    public void setAd_request_num(int ad_request_num) {
        this.ad_request_num = ad_request_num;
    }

    public int getAd_load() {
        return ad_load;
    }

    public void setAd_load(int ad_load) {
        this.ad_load = ad_load;
    }

    public int getMap_id() {
        return map_id;
    }

    public void setMap_id(int map_id) {
        this.map_id = map_id;
    }

    public int getQuick_start() {
        return quick_start;
    }

    public void setQuick_start(int quick_start) {
        this.quick_start = quick_start;
    }

    public int getPop_add_num() {
        return pop_add_num;
    }

    public void setPop_add_num(int pop_add_num) {
        this.pop_add_num = pop_add_num;
    }

    public int getPop_gap_time() {
        return pop_gap_time;
    }

    public void setPop_gap_time(int pop_gap_time) {
        this.pop_gap_time = pop_gap_time;
    }

    public int getSplash_add_num() {
        return splash_add_num;
    }

    public void setSplash_add_num(int splash_add_num) {
        this.splash_add_num = splash_add_num;
    }

    public int getSplash_gap_time() {
        return splash_gap_time;
    }

    public void setSplash_gap_time(int splash_gap_time) {
        this.splash_gap_time = splash_gap_time;
    }

    public String getJl_token() {
        return jl_token;
    }

    public void setJl_token(String jl_token) {
        this.jl_token = jl_token;
    }

    public String getZk_token() {
        return zk_token;
    }

    public void setZk_token(String zk_token) {
        this.zk_token = zk_token;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
