/*
 * Holds one entry with a day string, an int color value and a sign flag. The accessors use a
 * lower-case s prefix, getsDays and getsColors, which callers must match exactly.
 */
package com.zenrera.hdearth.entity;

public class SigninData {

    private String sDays;
    private int sColors;
    private boolean is_signin;

    public boolean isIs_signin() {
        return is_signin;
    }

    public void setIs_signin(boolean is_signin) {
        this.is_signin = is_signin;
    }

    public String getsDays() {
        return sDays;
    }

    public void setsDays(String sDays) {
        this.sDays = sDays;
    }

    public int getsColors() {
        return sColors;
    }

    public void setsColors(int sColors) {
        this.sColors = sColors;
    }
}
