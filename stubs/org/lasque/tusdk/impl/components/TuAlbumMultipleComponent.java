/*
 * A stand-in for the TuSDK image SDK's album component: hands the choice on to the system gallery and
 * reports the picture's album entry to the delegate. Backing out of the gallery closes it with no report.
 */
package org.lasque.tusdk.impl.components;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

public class TuAlbumMultipleComponent extends TuSdkComponent {

    private final Activity activity;

    public TuAlbumMultipleComponent(Activity activity, TuSdkComponentDelegate delegate) {
        super(delegate);
        this.activity = activity;
    }

    @Override
    public void showComponent() {
        new TuSdkHelperComponent(activity).presentModalNavigationActivity(new AlbumFragment());
    }

    private class AlbumFragment extends TuFragment {

        @Override
        protected void onShow(Activity activity) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
            } catch (ActivityNotFoundException e) {
                finish(new TuSdkResult(), new Error("no gallery", e), this);
                dismissActivityWithAnim();
            }
        }

        @Override
        protected void onActivityResult(int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                dismissActivityWithAnim();
                return;
            }
            TuSdkResult result = new TuSdkResult();
            String path = queryImagePath(data.getData());
            if (!TextUtils.isEmpty(path)) {
                result.imageSqlInfo = new ImageSqlInfo(path);
            }
            finish(result, null, this);
        }
    }
}
