/*
 * A plain holder of width and height; no unit conversion is done here.
 */
package com.jalbero.ads.model;

/**
 * 广告尺寸，单位 dp
 */
public class AdSize {
    public int width;
    public int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
