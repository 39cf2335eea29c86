/*
 * Immutable pixel width and height, built by PixelUtil.getScreenWidthHeight from the display
 * metrics.
 */
package com.melvarix.fallame.fallameandroid.util;

/**
 * Screen size in pixels.
 */
public class DisplayMetric {
    public final int width;
    public final int height;

    public DisplayMetric(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
