package com.zenrera.hdearth.entity;

public class GlobeData {
    private String img;
    private String name;

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }
}
