/*
 * A stand-in for the TuSDK image SDK's TuSdkResult: the picture a component gives, as a bitmap, a file or an
 * album entry (any of them may be null).
 */
package org.lasque.tusdk.core;

import android.graphics.Bitmap;

import org.lasque.tusdk.core.struct.ImageSqlInfo;

import java.io.File;

public class TuSdkResult {

    public Bitmap image;
    public File imageFile;
    public ImageSqlInfo imageSqlInfo;
}
