/*
 * A stand-in for TakePhoto's TakePhoto interface: takes a picture with the system camera (see TakePhotoImpl).
 */
package org.devio.takephoto.app;

import android.net.Uri;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

public interface TakePhoto {

    /** 拍照，照片存到 outPutUri 指向的文件 */
    void onPickFromCapture(Uri outPutUri);

    void setTakePhotoOptions(TakePhotoOptions options);

    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    interface TakeResultListener {

        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
