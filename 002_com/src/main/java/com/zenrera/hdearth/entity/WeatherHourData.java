/*
 * Holds one hourly entry: a double tem, wp and wp_code strings, an fc_time string, a double ws and
 * an int rh, all stored as given.
 */
package com.zenrera.hdearth.entity;

public class WeatherHourData {
    /**
     * tem is a double, so a value such as 21.5 is kept whole, unlike the int bounds in
     * WeatherDayData.
     */
    private double tem;

    private String wp;

    private String wp_code;

    /**
     * fc_time stays an unparsed String, just as in WeatherDayData.
     */
    private String fc_time;

    private double ws;
    private int rh;

    public double getTem() {
        return tem;
    }

    public void setTem(double tem) {
        this.tem = tem;
    }

    public String getWp() {
        return wp;
    }

    public void setWp(String wp) {
        this.wp = wp;
    }

    public String getWp_code() {
        return wp_code;
    }

    public void setWp_code(String wp_code) {
        this.wp_code = wp_code;
    }

    public String getFc_time() {
        return fc_time;
    }

    public void setFc_time(String fc_time) {
        this.fc_time = fc_time;
    }

    public double getWs() {
        return ws;
    }

    public void setWs(double ws) {
        this.ws = ws;
    }

    public int getRh() {
        return rh;
    }

    public void setRh(int rh) {
        this.rh = rh;
    }
}
