/*
 * Stand-in for the photo-filter library's SaturationSubfilter: multiplies each pixel's saturation
 * by a level (1 leaves it unchanged, 0 gives grey) by moving every colour channel away from the
 * pixel's luminance, c' = lum + (c - lum) * level, clamped to 0..255, with
 * lum = 0.299 r + 0.587 g + 0.114 b.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {

    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    public int process(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        float lum = 0.299f * r + 0.587f * g + 0.114f * b;
        return SubFilter.rgb(pixel, lum + (r - lum) * level, lum + (g - lum) * level, lum + (b - lum) * level);
    }
}
