/*
 * Shrinks an image file before upload. It first reads only the dimensions, then picks a
 * power-of-two sample size that brings the long side to at most MAX_IMAGE_SIDE. It decodes at that
 * size and writes a JPEG at quality 80 into the app cache directory. Whenever a step fails, it
 * falls back to the input path.
 */
package com.galvebex.healthaide.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvebex.healthaide.HealthAideApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 图片的长边最大像素，超过的上传前缩小
     */
    private static final int MAX_IMAGE_SIDE = 1280;

    /**
     * 图片文件缩小压缩成缓存目录里的 jpg，返回它的路径；不是图片（如语音）或压缩失败时返回原路径
     */
    public static String getSmallFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return path;
        }
        int sampleSize = 1;
        // For 4000×3000: 4000 > 1280 gives 2, 2000 > 1280 gives 4, and 1000 ≤ 1280 stops, so the
        // image decodes at about 1000×750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File smallFile = new File(HealthAideApplication.getInstance().getCacheDir(),
                "small_" + new File(path).getName() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(smallFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return smallFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            // Runs after the compress call, whether or not it succeeded, so the decoded pixels are
            // released on every path that got a bitmap.
            bitmap.recycle();
        }
    }
}
