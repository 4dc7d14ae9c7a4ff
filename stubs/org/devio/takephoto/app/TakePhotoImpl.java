/*
 * A small replacement of TakePhoto's implementation: hands the capture on to the system camera. The camera
 * writes into a media-store entry (a file Uri may not leave the app), which is copied to the file the app
 * asked for and then removed; the copy is compressed where the app enabled it.
 */
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.compress.CompressImage;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {

    private static final int REQUEST_CAPTURE = 0x3f01;

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private Uri outPutUri;
    private Uri captureUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            captureUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (captureUri == null) throw new IOException("no media store");
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, captureUri), REQUEST_CAPTURE);
        } catch (IOException | SecurityException | ActivityNotFoundException e) {
            removeCapture();
            listener.takeFail(new TResult(null), e.toString());
        }
    }

    /**
     * Options are ignored in this stub, unlike TakePhoto, which applies them (such as correcting a
     * picture's rotation) to later captures.
     */
    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
    }

    /** 压缩进度框不显示 */
    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE || captureUri == null) return;
        if (resultCode != Activity.RESULT_OK) {
            removeCapture();
            listener.takeCancel();
            return;
        }
        File original = new File(outPutUri.getPath());
        TImage image = new TImage(original.getPath(), original.getPath());
        try {
            copyCapture(original);
            if (compressConfig != null) {
                File compressed = new File(activity.getCacheDir(), "compress_" + original.getName());
                CompressImage.compress(original, compressed, compressConfig);
                image = new TImage(original.getPath(), compressed.getPath());
            }
        } catch (IOException e) {
            listener.takeFail(new TResult(image), e.toString());
            return;
        } finally {
            removeCapture();
        }
        listener.takeSuccess(new TResult(image));
    }

    private void copyCapture(File target) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(captureUri);
        if (in == null) throw new IOException("no picture taken");
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void removeCapture() {
        if (captureUri != null) {
            activity.getContentResolver().delete(captureUri, null, null);
            captureUri = null;
        }
    }
}
