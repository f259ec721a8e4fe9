/*
 * Keeps one pop timing state as a long time plus three int counters. Fields hold whatever the
 * caller sets and read 0 until then; nothing here compares time against pop_gap_time.
 */
package com.zenrera.hdearth.entity;

public class AdPopData {
    /**
     * time is a long, so it can hold values beyond the int range used by the other three fields.
     */
    private long time;
    private int total_time;
    private int pop_add_num;
    private int pop_gap_time;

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
}
