/*
 * Stand-in for the photo-filter library's ContrastSubfilter: scales each colour channel's distance
 * from mid-grey 128 by a factor, c' = 128 + (c - 128) * factor, clamped to 0..255.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubfilter implements SubFilter {

    private final float contrast;

    public ContrastSubfilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public int process(int pixel) {
        return SubFilter.rgb(pixel, 128 + (Color.red(pixel) - 128) * contrast,
                128 + (Color.green(pixel) - 128) * contrast, 128 + (Color.blue(pixel) - 128) * contrast);
    }
}
