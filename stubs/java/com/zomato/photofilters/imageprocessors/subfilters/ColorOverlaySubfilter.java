/*
 * Stand-in for the photo-filter library's ColorOverlaySubfilter: adds round(depth * factor) to
 * each colour channel, one factor per channel, clamped to 0..255; alpha is kept. For example
 * (100, 0, .4f, 1) adds 0 to red, 40 to green and 100 to blue.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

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
    public Bitmap process(Bitmap inputImage) {
        int addRed = Math.round(depth * red);
        int addGreen = Math.round(depth * green);
        int addBlue = Math.round(depth * blue);
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = clamp(((p >> 16) & 0xff) + addRed);
            int g = clamp(((p >> 8) & 0xff) + addGreen);
            int b = clamp((p & 0xff) + addBlue);
            pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
