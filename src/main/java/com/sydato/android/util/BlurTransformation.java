/*
 * Blurs an image for Picasso by shrinking it to a quarter of each side, then smoothing it with a
 * separable box blur whose radius scales with screen density. transform downscales the image and
 * copies its pixels into an int array. It then runs boxBlur along rows into a second array and
 * along columns back, twice, and builds the result from the first array. The radius fixed in the
 * constructor also feeds key, so images blurred at different densities are cached apart.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation giving a blurred, downscaled copy (two box-blur passes).
 */
public class BlurTransformation implements Transformation {
    private static final int DOWNSCALE = 4;

    private final int radius;

    public BlurTransformation(Context context) {
        // Three pixels per dp, never below 2: density 2.0 gives 6, and density 0.5 gives
        // round(1.5) = 2.
        radius = Math.max(2, Math.round(3 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Integer division; the floor of 1 keeps images narrower or shorter than 4 px from
        // yielding a zero-sized bitmap, which createScaledBitmap rejects.
        int width = Math.max(1, source.getWidth() / DOWNSCALE);
        int height = Math.max(1, source.getHeight() / DOWNSCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);

        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass writes rows into buffer and columns back into pixels, so the finished image is
        // in pixels; repeating the box pass gives a smoother, Gaussian-like falloff.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, true);
            boxBlur(buffer, pixels, width, height, false);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

        // createScaledBitmap can hand back the source itself when the size is unchanged, as for a
        // 1x1 source; the check stops the same bitmap being recycled twice.
        if (small != source) {
            small.recycle();
        }
        // Picasso expects a transformation that returns a new bitmap to recycle its input.
        source.recycle();
        return blurred;
    }

    /**
     * Averages each pixel, per ARGB channel, with up to radius neighbours on both sides of its row
     * or column. The window is clipped at the edges and divided by its real size, so with radius 2
     * the first pixel averages indices 0 to 2 with n = 3. Reads only from in and writes only to
     * out, which must be different arrays.
     */
    private void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * width : line;
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = from; k <= to; k++) {
                    int color = in[base + k * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                }
                int n = to - from + 1;
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public String key() {
        return "blur(" + radius + ")";
    }
}
