/*
 * Pairs a long time with a signCode string; both read 0 and null until their setters are called,
 * and nothing relates the two.
 */
package com.zenrera.hdearth.entity;

public class ZkTokenData {
    private long time;
    private String signCode;

    public void setTime(long time) {
        this.time = time;
    }

    public void setSignCode(String signCode) {
        this.signCode = signCode;
    }


    public long getTime() {
        return time;
    }

    public String getSignCode() {
        return signCode;
    }
}
