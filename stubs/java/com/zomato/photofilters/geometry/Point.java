/*
 * Stand-in for the photo-filter library's Point: one control point of a tone curve, with x the
 * input level and y the output level, both 0..255.
 */
package com.zomato.photofilters.geometry;

public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
