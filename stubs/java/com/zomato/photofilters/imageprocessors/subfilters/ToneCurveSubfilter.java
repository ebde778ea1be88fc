/*
 * Stand-in for the photo-filter library's ToneCurveSubfilter: maps every pixel's red, green and
 * blue through the rgb curve, then through the channel's own curve. Each curve runs straight from
 * control point to control point (x and y in 0..255) and stays level before the first point and
 * after the last. A null or empty curve leaves its channels as they are.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;

import java.util.Arrays;
import java.util.Comparator;

public class ToneCurveSubfilter implements SubFilter {

    private final int[] rgbCurve;
    private final int[] redCurve;
    private final int[] greenCurve;
    private final int[] blueCurve;

    public ToneCurveSubfilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        rgbCurve = lookup(rgbKnots);
        redCurve = lookup(redKnots);
        greenCurve = lookup(greenKnots);
        blueCurve = lookup(blueKnots);
    }

    @Override
    public int process(int pixel) {
        return SubFilter.rgb(pixel, map(redCurve, map(rgbCurve, Color.red(pixel))),
                map(greenCurve, map(rgbCurve, Color.green(pixel))), map(blueCurve, map(rgbCurve, Color.blue(pixel))));
    }

    private static int map(int[] curve, int value) {
        return curve == null ? value : curve[value];
    }

    /** The curve's value for each of 0..255, or null for no curve. */
    private static int[] lookup(Point[] knots) {
        if (knots == null || knots.length == 0) {
            return null;
        }
        Point[] points = knots.clone();
        Arrays.sort(points, Comparator.comparingDouble(point -> point.x));
        int[] curve = new int[256];
        int next = 0;
        for (int c = 0; c < 256; c++) {
            while (next < points.length && points[next].x < c) {
                next++;
            }
            if (next == 0) {
                curve[c] = SubFilter.channel(points[0].y);
            } else if (next == points.length) {
                curve[c] = SubFilter.channel(points[points.length - 1].y);
            } else {
                Point from = points[next - 1], to = points[next];
                curve[c] = SubFilter.channel(from.y + (to.y - from.y) * (c - from.x) / (to.x - from.x));
            }
        }
        return curve;
    }
}
