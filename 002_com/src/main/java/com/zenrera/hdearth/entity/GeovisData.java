package com.zenrera.hdearth.entity;

public class GeovisData {
    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
