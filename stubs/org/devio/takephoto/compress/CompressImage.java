/*
 * A small replacement of TakePhoto's picture compression: scales a picture down to the long side and
 * lowers the JPEG quality until it fits the byte bound of a CompressConfig.
 */
package org.devio.takephoto.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressImage {

    public static void compress(File source, File target, CompressConfig config) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) throw new IOException("not a picture: " + source);

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (config.maxPixel > 0 && longSide / (options.inSampleSize * 2) >= config.maxPixel) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) throw new IOException("cannot decode " + source);
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (config.maxPixel > 0 && side > config.maxPixel) {
            float scale = (float) config.maxPixel / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (config.maxSize > 0 && out.size() > config.maxSize && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();

        FileOutputStream file = new FileOutputStream(target);
        try {
            out.writeTo(file);
        } finally {
            file.close();
        }
        if (!config.reserveRaw) source.delete();
    }
}
