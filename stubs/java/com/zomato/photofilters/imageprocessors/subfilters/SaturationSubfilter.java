/*
 * Stand-in for the photo-filter library's SaturationSubfilter: multiplies each pixel's saturation
 * by a level (1 leaves it unchanged, 0 gives grey) by moving every colour channel away from the
 * pixel's luminance, c' = round(lum + (c - lum) * level) clamped to 0..255, with
 * lum = 0.299 r + 0.587 g + 0.114 b; alpha is kept.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {

    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            float lum = 0.299f * r + 0.587f * g + 0.114f * b;
            r = clamp(Math.round(lum + (r - lum) * level));
            g = clamp(Math.round(lum + (g - lum) * level));
            b = clamp(Math.round(lum + (b - lum) * level));
            pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
