/*
 * Stand-in for the native stack-blur library's NativeStackBlur: a blur done in Java instead of
 * native code. It runs three box blurs across and then three down, edges clamped, all four
 * channels. The box radius is picked so the spread matches a stack blur of the requested radius
 * (box radius = the nearest whole b with b(b + 1) = radius(radius + 2) / 6, at least 1; 16 for
 * radius 40). The cost per pixel does not depend on the radius.
 */
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public class NativeStackBlur {

    /**
     * Returns a new mutable ARGB_8888 bitmap holding a blurred copy of src, which is left
     * unchanged. A radius below 1 gives a plain copy; a null src gives null.
     */
    public static Bitmap process(Bitmap src, int radius) {
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        if (radius >= 1 && width > 0 && height > 0) {
            double variance = radius * (radius + 2.0) / 6.0;
            int box = (int) Math.round((Math.sqrt(1 + 4 * variance) - 1) / 2);
            if (box < 1) {
                box = 1;
            }
            int[] spare = new int[pixels.length];
            boxBlur(pixels, spare, width, height, 1, width, box);
            boxBlur(spare, pixels, width, height, 1, width, box);
            boxBlur(pixels, spare, width, height, 1, width, box);
            // Three passes across leave the result in spare; three down bring it back to pixels.
            boxBlur(spare, pixels, height, width, width, 1, box);
            boxBlur(pixels, spare, height, width, width, 1, box);
            boxBlur(spare, pixels, height, width, width, 1, box);
        }

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * One box blur of radius box along lines of length pixels each. Pixel i of line j sits at
     * j * lineStep + i * step. Indices past either end of a line are clamped to its end pixel.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep,
            int box) {
        int size = 2 * box + 1;
        int half = size / 2;
        int last = length - 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int sumA = 0;
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            for (int i = -box; i <= box; i++) {
                int p = in[base + clampIndex(i, last) * step];
                sumA += p >>> 24;
                sumR += (p >> 16) & 0xff;
                sumG += (p >> 8) & 0xff;
                sumB += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = ((sumA + half) / size) << 24
                        | ((sumR + half) / size) << 16
                        | ((sumG + half) / size) << 8
                        | ((sumB + half) / size);
                int leaving = in[base + clampIndex(i - box, last) * step];
                int entering = in[base + clampIndex(i + box + 1, last) * step];
                sumA += (entering >>> 24) - (leaving >>> 24);
                sumR += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                sumG += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                sumB += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clampIndex(int index, int last) {
        return index < 0 ? 0 : (index > last ? last : index);
    }
}
