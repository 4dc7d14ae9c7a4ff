/*
 * Blurs a bitmap in four steps: draw it scaled down by the sampling factor into a new ARGB bitmap,
 * tint it, then run a horizontal and then a vertical box blur over its pixel array. The small
 * bitmap is returned and is not scaled back up.
 */
package com.galvebex.healthaide.widget.blurry.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

/**
 * 模糊算法：先按 sampling 缩小，再做横竖两遍盒式模糊，最后叠加颜色
 */
public class Blur {

    public static Bitmap of(Bitmap source, BlurFactor factor) {
        // The floor of 1 means even tiny views produce at least a 1x1 bitmap.
        int width = Math.max(1, factor.width / factor.sampling);
        int height = Math.max(1, factor.height / factor.sampling);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / factor.sampling, 1f / factor.sampling);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);
        if (factor.color != 0) {
            // SRC_ATOP paints the colour only where the image has alpha and keeps that alpha, and
            // a zero colour skips this step. The tint comes before blurring, so it is blurred too.
            canvas.drawColor(factor.color, PorterDuff.Mode.SRC_ATOP);
        }

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int radius = Math.max(1, factor.radius);
        pixels = boxBlur(pixels, width, height, radius, true);
        // Two one-dimensional passes in sequence give a square box blur of side 2*radius+1.
        pixels = boxBlur(pixels, width, height, radius, false);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 一遍盒式模糊：每个像素取前后 radius 个像素的平均值（边缘按最近像素延伸）
     */
    private static int[] boxBlur(int[] in, int width, int height, int radius, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the running sums with the window around index 0, where clamped indexes repeat
            // the edge pixel.
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                // The >>> keeps alpha unsigned; >> would give a negative value for alpha above
                // 127.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Each channel is averaged separately with integer division; for example, radius 1
                // over values 10,20,30 gives sums 40, 60 and 80, which become 13, 20 and 26.
                out[index(line, i, width, horizontal)] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window by one: the pixel at i-radius leaves and the one at i+radius+1
                // enters, both clamped to the line.
                int pOut = in[index(line, clamp(i - radius, length), width, horizontal)];
                int pIn = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
        return out;
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        // Vertical passes step down a column, moving one row width per sample.
        return horizontal ? line * width + i : i * width + line;
    }
}
