/*
 * Holds three int sign-in values. No method relates them, so continuousDate is neither incremented
 * nor reset when todaySign changes.
 */
package com.zenrera.hdearth.entity;

public class SignData {
    /**
     * showSignIn and todaySign are raw ints, not booleans.
     */
    private int showSignIn;

    private int todaySign;

    private int continuousDate;

    public int getShowSignIn() {
        return showSignIn;
    }

    public void setShowSignIn(int showSignIn) {
        this.showSignIn = showSignIn;
    }

    public int getTodaySign() {
        return todaySign;
    }

    public void setTodaySign(int todaySign) {
        this.todaySign = todaySign;
    }

    public int getContinuousDate() {
        return continuousDate;
    }

    public void setContinuousDate(int continuousDate) {
        this.continuousDate = continuousDate;
    }
}
