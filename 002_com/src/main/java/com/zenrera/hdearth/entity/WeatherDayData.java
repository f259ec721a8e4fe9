/*
 * Holds one day entry: a week label, an fc_time string, day and night code strings, and two int
 * bounds. Values are stored as given, with no parsing or cross-checking.
 */
package com.zenrera.hdearth.entity;

public class WeatherDayData {
    private String week;
    private String fc_time;
    /**
     * Both codes are strings, so any lookup against them is done by callers, who must handle null.
     */
    private String wp_day_code;

    private String wp_night_code;
    /**
     * tem_max and tem_min are ints with no check that tem_max is at least tem_min; unlike the
     * double tem in WeatherHourData, they cannot hold a fraction such as 21.5.
     */
    private int tem_max;
    private int tem_min;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getFc_time() {
        return fc_time;
    }

    public void setFc_time(String fc_time) {
        this.fc_time = fc_time;
    }

    public String getWp_day_code() {
        return wp_day_code;
    }

    public void setWp_day_code(String wp_day_code) {
        this.wp_day_code = wp_day_code;
    }

    public String getWp_night_code() {
        return wp_night_code;
    }

    public void setWp_night_code(String wp_night_code) {
        this.wp_night_code = wp_night_code;
    }

    public int getTem_max() {
        return tem_max;
    }

    public void setTem_max(int tem_max) {
        this.tem_max = tem_max;
    }

    public int getTem_min() {
        return tem_min;
    }

    public void setTem_min(int tem_min) {
        this.tem_min = tem_min;
    }
}
