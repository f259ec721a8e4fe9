/*
 * Keeps one splash timing state in the same shape as AdPopData, a long time plus three int
 * counters. Values read 0 until set, and no method here checks elapsed time against
 * splash_gap_time.
 */
package com.zenrera.hdearth.entity;

public class AdSplashData {
    /**
     * time is a long, while total_time is an int, so copying one into the other needs an explicit
     * conversion.
     */
    private long time;
    private int total_time;
    private int splash_add_num;
    private int splash_gap_time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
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
}
