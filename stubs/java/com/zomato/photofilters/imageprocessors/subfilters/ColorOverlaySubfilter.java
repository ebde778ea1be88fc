/*
 * Stand-in for the photo-filter library's ColorOverlaySubfilter: adds depth * factor to each
 * colour channel, one factor per channel, clamped to 0..255. For example (100, 0, .4f, 1) adds 0
 * to red, 40 to green and 100 to blue.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubfilter implements SubFilter {

    private final int depth;
    private final float red;
    private final float green;
    private final float blue;

    public ColorOverlaySubfilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public int process(int pixel) {
        return SubFilter.rgb(pixel, Color.red(pixel) + depth * red, Color.green(pixel) + depth * green,
                Color.blue(pixel) + depth * blue);
    }
}
