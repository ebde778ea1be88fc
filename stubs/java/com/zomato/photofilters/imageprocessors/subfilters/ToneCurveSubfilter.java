/*
 * Stand-in for the photo-filter library's ToneCurveSubfilter: turns each given curve's control
 * points into a 256-entry lookup, then maps every pixel's red, green and blue through the rgb
 * curve and after that through the channel's own curve; alpha is kept. A null (or empty) curve
 * leaves its channels as they are.
 *
 * The lookup passes exactly through the control points (rounded) and between them follows a
 * monotone cubic (Fritsch-Carlson), so a rising set of points gives a smooth rising curve with no
 * overshoot. Left of the first point and right of the last the curve stays at that point's y.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;

import java.util.Arrays;
import java.util.Comparator;

public class ToneCurveSubfilter implements SubFilter {

    private final int[] rgbLookup;
    private final int[] redLookup;
    private final int[] greenLookup;
    private final int[] blueLookup;

    public ToneCurveSubfilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        rgbLookup = buildLookup(rgbKnots);
        redLookup = buildLookup(redKnots);
        greenLookup = buildLookup(greenKnots);
        blueLookup = buildLookup(blueKnots);
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int[] red = combine(rgbLookup, redLookup);
        int[] green = combine(rgbLookup, greenLookup);
        int[] blue = combine(rgbLookup, blueLookup);
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = red[(p >> 16) & 0xff];
            int g = green[(p >> 8) & 0xff];
            int b = blue[p & 0xff];
            pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }

    /** The table for "first, then second", where a null table stands for no change. */
    private static int[] combine(int[] first, int[] second) {
        int[] table = new int[256];
        for (int c = 0; c < 256; c++) {
            int value = first == null ? c : first[c];
            table[c] = second == null ? value : second[value];
        }
        return table;
    }

    /** A 256-entry table through the given points, or null for a null or empty array. */
    private static int[] buildLookup(Point[] knots) {
        if (knots == null || knots.length == 0) {
            return null;
        }
        Point[] sorted = knots.clone();
        Arrays.sort(sorted, Comparator.comparingDouble(point -> point.x));

        // Points sharing an x keep the last one's y.
        double[] xs = new double[sorted.length];
        double[] ys = new double[sorted.length];
        int n = 0;
        for (Point point : sorted) {
            if (n > 0 && point.x == xs[n - 1]) {
                ys[n - 1] = point.y;
            } else {
                xs[n] = point.x;
                ys[n] = point.y;
                n++;
            }
        }

        int[] table = new int[256];
        if (n == 1) {
            Arrays.fill(table, clamp(Math.round(ys[0])));
            return table;
        }

        double[] secants = new double[n - 1];
        for (int k = 0; k < n - 1; k++) {
            secants[k] = (ys[k + 1] - ys[k]) / (xs[k + 1] - xs[k]);
        }
        double[] tangents = new double[n];
        tangents[0] = secants[0];
        tangents[n - 1] = secants[n - 2];
        for (int k = 1; k < n - 1; k++) {
            tangents[k] = secants[k - 1] * secants[k] <= 0 ? 0 : (secants[k - 1] + secants[k]) / 2;
        }
        // Fritsch-Carlson limit, which keeps each segment monotone.
        for (int k = 0; k < n - 1; k++) {
            if (secants[k] == 0) {
                tangents[k] = 0;
                tangents[k + 1] = 0;
                continue;
            }
            double a = tangents[k] / secants[k];
            double b = tangents[k + 1] / secants[k];
            double s = a * a + b * b;
            if (s > 9) {
                double t = 3 / Math.sqrt(s);
                tangents[k] = t * a * secants[k];
                tangents[k + 1] = t * b * secants[k];
            }
        }

        int segment = 0;
        for (int c = 0; c < 256; c++) {
            double value;
            if (c <= xs[0]) {
                value = ys[0];
            } else if (c >= xs[n - 1]) {
                value = ys[n - 1];
            } else {
                while (c > xs[segment + 1]) {
                    segment++;
                }
                double h = xs[segment + 1] - xs[segment];
                double t = (c - xs[segment]) / h;
                double t2 = t * t;
                double t3 = t2 * t;
                value = (2 * t3 - 3 * t2 + 1) * ys[segment]
                        + (t3 - 2 * t2 + t) * h * tangents[segment]
                        + (-2 * t3 + 3 * t2) * ys[segment + 1]
                        + (t3 - t2) * h * tangents[segment + 1];
            }
            table[c] = clamp(Math.round(value));
        }
        return table;
    }

    private static int clamp(long value) {
        return value < 0 ? 0 : (value > 255 ? 255 : (int) value);
    }
}
