/*
 * A small replacement of the TuSDK image SDK's crop step: with no one to drag a frame, it cuts the middle
 * of the picture at the cut size's aspect, scales it to that size and writes it to a JPEG in the cache.
 */
package org.lasque.tusdk.impl.components.edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.impl.activity.TuFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TuEditTurnAndCutFragment extends TuFragment {

    public interface TuEditTurnAndCutFragmentDelegate {

        /** 返回 true 时不再调用 onTuEditTurnAndCutFragmentEdited */
        boolean onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment fragment, TuSdkResult result);

        void onTuEditTurnAndCutFragmentEdited(TuEditTurnAndCutFragment fragment, TuSdkResult result);

        void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
    }

    private final TuSdkSize cutSize;
    private File tempFilePath;
    private TuEditTurnAndCutFragmentDelegate delegate;

    TuEditTurnAndCutFragment(TuSdkSize cutSize) {
        this.cutSize = cutSize;
    }

    public void setTempFilePath(File tempFilePath) {
        this.tempFilePath = tempFilePath;
    }

    public void setDelegate(TuEditTurnAndCutFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onShow(Activity activity) {
        TuSdkResult result = new TuSdkResult();
        try {
            result.imageFile = cut(activity);
        } catch (IOException e) {
            delegate.onComponentError(this, result, new Error("cannot cut " + tempFilePath, e));
            return;
        }
        if (!delegate.onTuEditTurnAndCutFragmentEditedAsync(this, result)) {
            delegate.onTuEditTurnAndCutFragmentEdited(this, result);
        }
    }

    private File cut(Activity activity) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(tempFilePath.getPath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) throw new IOException("not a picture");

        // 中间最大的一块，宽高比同 cutSize
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * cutSize.height > (long) height * cutSize.width) {
            cropWidth = (int) ((long) height * cutSize.width / cutSize.height);
        } else {
            cropHeight = (int) ((long) width * cutSize.height / cutSize.width);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (cropWidth / (options.inSampleSize * 2) >= cutSize.width) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(tempFilePath.getPath(), options);
        if (source == null) throw new IOException("cannot decode");
        int scale = options.inSampleSize;
        int x = Math.max(0, (source.getWidth() - cropWidth / scale) / 2);
        int y = Math.max(0, (source.getHeight() - cropHeight / scale) / 2);
        Bitmap cropped = Bitmap.createBitmap(source, x, y,
                Math.min(cropWidth / scale, source.getWidth() - x), Math.min(cropHeight / scale, source.getHeight() - y));
        Bitmap output = Bitmap.createScaledBitmap(cropped, cutSize.width, cutSize.height, true);

        File file = new File(activity.getCacheDir(), "tusdk_cut_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            output.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            out.close();
        }
        return file;
    }
}
