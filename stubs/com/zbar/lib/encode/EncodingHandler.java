/*
 * A small replacement of the ZBar scanner library's encoder (com.zbar.lib.encode): draws a QR code
 * or a bar code into a Bitmap, encoded by zxing core.
 */
package com.zbar.lib.encode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

public class EncodingHandler {

    /**
     * @param widthAndHeight 二维码边长（像素）
     */
    public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
        return encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight);
    }

    /**
     * 一维条形码（Code 128）
     */
    public static Bitmap createBarcode(String contents, int width, int height) throws WriterException {
        return encode(contents, BarcodeFormat.CODE_128, width, height);
    }

    private static Bitmap encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height, hints);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
