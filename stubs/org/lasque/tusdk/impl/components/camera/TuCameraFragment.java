/*
 * A stand-in for the TuSDK image SDK's camera step: hands the capture on to the system camera, which
 * writes into a new album entry, and reports that entry. Backing out of the camera removes the entry and
 * closes the step with no report.
 */
package org.lasque.tusdk.impl.components.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;

public class TuCameraFragment extends TuFragment {

    public interface TuCameraFragmentDelegate {

        /** 返回 true 时不再调用 onTuCameraFragmentCaptured */
        boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result);

        void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result);

        void onComponentError(TuFragment fragment, TuSdkResult result, Error error);

        /** 相机界面里的相册按钮；系统相机没有 */
        void onTuAlbumDemand(TuCameraFragment fragment);
    }

    private TuCameraFragmentDelegate delegate;
    private Uri captureUri;

    TuCameraFragment() {
    }

    public void setDelegate(TuCameraFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onShow(Activity activity) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            captureUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (captureUri == null) throw new IllegalStateException("no media store");
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captureUri));
        } catch (IllegalStateException | SecurityException | ActivityNotFoundException e) {
            fail(new Error("camera not available", e));
        }
    }

    @Override
    protected void onActivityResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            removeCapture();
            dismissActivityWithAnim();
            return;
        }
        String path = queryImagePath(captureUri);
        if (TextUtils.isEmpty(path)) {
            fail(new Error("no picture taken"));
            return;
        }
        TuSdkResult result = new TuSdkResult();
        result.imageSqlInfo = new ImageSqlInfo(path);
        if (!delegate.onTuCameraFragmentCapturedAsync(this, result)) {
            delegate.onTuCameraFragmentCaptured(this, result);
        }
    }

    private void fail(Error error) {
        removeCapture();
        delegate.onComponentError(this, new TuSdkResult(), error);
        dismissActivityWithAnim();
    }

    private void removeCapture() {
        if (captureUri != null && getActivity() != null) {
            getActivity().getContentResolver().delete(captureUri, null, null);
            captureUri = null;
        }
    }
}
