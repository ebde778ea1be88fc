/*
 * Stand-in for the photo-filter library's SubFilter: one step of a Filter. process gets a mutable
 * ARGB_8888 bitmap, may change it in place, and returns the bitmap the next step works on.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {
    Bitmap process(Bitmap inputImage);
}
