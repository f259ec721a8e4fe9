/*
 * Groups three token strings. The fields are package-private, so code in the same package can read
 * or write them directly, without the setters.
 */
package com.zenrera.hdearth.entity;

public class TokenData {
    String jl_token;
    String zk_token;

    String navi_token;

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

    public String getNavi_token() {
        return navi_token;
    }

    public void setNavi_token(String navi_token) {
        this.navi_token = navi_token;
    }
}
