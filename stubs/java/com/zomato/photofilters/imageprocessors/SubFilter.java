/*
 * Stand-in for the photo-filter library's SubFilter: one step of a Filter, which sets each
 * pixel's red, green and blue from that pixel alone; alpha is kept.
 */
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {

    /** The pixel (ARGB) after this step. */
    int process(int pixel);

    /** The pixel's alpha with the given channels, each rounded and kept within 0..255. */
    static int rgb(int pixel, float red, float green, float blue) {
        return (pixel & 0xff000000) | channel(red) << 16 | channel(green) << 8 | channel(blue);
    }

    static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
