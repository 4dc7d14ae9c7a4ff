/*
 * A stand-in for the TuSDK image SDK's editor component. There is no one at an editor to make changes, so
 * it finishes at once and reports the picture it was given, unchanged.
 */
package org.lasque.tusdk.impl.components;

import android.graphics.Bitmap;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleComponentOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;

import java.io.File;

public class TuEditMultipleComponent extends TuSdkComponent {

    private final TuFragment lastFragment;
    private final TuEditMultipleComponentOption componentOption = new TuEditMultipleComponentOption();
    private final TuSdkResult input = new TuSdkResult();

    /** lastFragment 为打开编辑器的那一步，从界面直接打开时为 null */
    public TuEditMultipleComponent(TuFragment lastFragment, TuSdkComponentDelegate delegate) {
        super(delegate);
        this.lastFragment = lastFragment;
    }

    public TuEditMultipleComponentOption componentOption() {
        return componentOption;
    }

    public TuEditMultipleComponent setImage(Bitmap image) {
        input.image = image;
        return this;
    }

    public TuEditMultipleComponent setImageSqlInfo(ImageSqlInfo imageSqlInfo) {
        input.imageSqlInfo = imageSqlInfo;
        return this;
    }

    public TuEditMultipleComponent setTempFilePath(File tempFilePath) {
        input.imageFile = tempFilePath;
        return this;
    }

    @Override
    public void showComponent() {
        finish(input, null, lastFragment);
    }
}
