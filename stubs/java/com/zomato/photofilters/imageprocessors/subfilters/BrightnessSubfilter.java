/*
 * Stand-in for the photo-filter library's BrightnessSubfilter: adds a fixed amount to the red,
 * green and blue of every pixel, clamped to 0..255.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubfilter implements SubFilter {

    private final int brightness;

    public BrightnessSubfilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public int process(int pixel) {
        return SubFilter.rgb(pixel, Color.red(pixel) + brightness, Color.green(pixel) + brightness, Color.blue(pixel) + brightness);
    }
}
