package com.zenrera.hdearth.entity;

public class VideoAdData {
}
