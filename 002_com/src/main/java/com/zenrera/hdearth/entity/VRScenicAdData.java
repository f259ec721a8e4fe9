package com.zenrera.hdearth.entity;

public class VRScenicAdData {
}
