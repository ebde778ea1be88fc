/*
 * Stand-in for the photo-filter library's ContrastSubfilter: scales each colour channel's distance
 * from mid-grey 128 by a factor, c' = round(128 + (c - 128) * factor) clamped to 0..255; alpha is
 * kept.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubfilter implements SubFilter {

    private final float contrast;

    public ContrastSubfilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int[] lookup = new int[256];
        for (int c = 0; c < 256; c++) {
            lookup[c] = clamp(Math.round(128 + (c - 128) * contrast));
        }
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = lookup[(p >> 16) & 0xff];
            int g = lookup[(p >> 8) & 0xff];
            int b = lookup[p & 0xff];
            pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
