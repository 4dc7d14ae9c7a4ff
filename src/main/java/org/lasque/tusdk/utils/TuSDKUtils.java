/*
 * Static helpers that open the TuSdk camera, album, multi-edit and crop UI components and report
 * one file path back through GetPicListener. Each helper builds an option and fragment, or a
 * component, and attaches a delegate. The delegate takes a path from the TuSdkResult (from
 * imageSqlInfo, imageFile or, when cropping, a bitmap written to the cache directory). It then
 * calls onTuCameraCaptured with that path, or onComponentError when no path is found. cutPic can
 * pass its finished crop into the private editMultiple with the cutter disabled, launching the
 * editor from the crop fragment instead of the activity.
 */
package org.lasque.tusdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleOption;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutFragment;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

public class TuSDKUtils {

    /**
     * A fixed name, so each crop result that holds only a bitmap overwrites the previous cached
     * file.
     */
    private static final String TEMP_TU_PHOTO_FILE = "tempTUPhoto.jpg";

    /**
     * Built again from the activity passed on each call, and not kept.
     */
    public static TuSdkHelperComponent getComponentHelper(Activity activity) {
        // A new helper is made on each call, so nothing ties it to an earlier activity.
        return new TuSdkHelperComponent(activity);
    }

    /**
     * use camera to get a picture
     *
     * @param activity activity
     * @param listener listener
     */
    public static void getPicUseCamera(Activity activity, final GetPicListener listener) {
        // Returns without calling the listener, so the caller gets no callback for a null
        // activity.
        if (activity == null) {
            return;
        }
        // When the camera alert is shown the method returns without notifying the listener.
        if (CameraHelper.showAlertIfNotSupportCamera(activity)) {
            return;
        }

        TuCameraOption option = new TuCameraOption();
        option.setSaveToAlbum(true);
        option.setOutputCompress(0);

        final TuCameraFragment fragment = option.fragment();
        fragment.setDelegate(new TuCameraFragment.TuCameraFragmentDelegate() {

            @Override
            public boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment,
                                                           TuSdkResult result) {
                return false;
            }

            @Override
            public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {
                listener.onComponentError();
            }

            @Override
            public void onTuCameraFragmentCaptured(TuCameraFragment capturedFragment, TuSdkResult result) {
                // The camera UI is dismissed before the listener is told, so the caller's next
                // step runs after the capture screen has closed.
                fragment.hubDismissRightNow();
                fragment.dismissActivityWithAnim();
                listener.onTuCameraCaptured(result.imageSqlInfo.path);
            }

            @Override
            public void onTuAlbumDemand(TuCameraFragment fragment) {
            }
        });
        getComponentHelper(activity).presentModalNavigationActivity(fragment, true);
    }

    /**
     * get a picture through the album component
     *
     * @param activity activity
     * @param listener listener
     */
    public static void getPicUseCameraAndAlbum(Activity activity, final GetPicListener listener) {

        // When external storage is not mounted, cantFindSDCard is the only callback and no
        // component opens.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (null != listener) listener.cantFindSDCard();
            return;
        }
        if (CameraHelper.showAlertIfNotSupportCamera(activity)) {
            return;
        }

        TuSdkComponent.TuSdkComponentDelegate delegate = new TuSdkComponent.TuSdkComponentDelegate() {

            @Override
            public void onComponentFinished(TuSdkResult result, Error error,
                                            TuFragment lastFragment) {
                // Prefers the stored record's path over the temp file; the error argument is not
                // examined, and only an empty or null path reports an error.
                String path = null;
                if (result.imageSqlInfo != null) {
                    path = result.imageSqlInfo.path;
                } else if (result.imageFile != null) {
                    path = result.imageFile.getAbsolutePath();
                }
                if (TextUtils.isEmpty(path)) {
                    listener.onComponentError();
                } else {
                    listener.onTuCameraCaptured(path);
                }
            }
        };

        // The album component closes itself when done, so this delegate performs no dismissal of
        // its own.
        TuSdkGeeV1.albumMultipleCommponent(activity,delegate).setAutoDismissWhenCompleted(true).showComponent();
    }

    /**
     * TuSdk Multiple - Edit Component
     */
    public static void editMultiple(final Activity activity, final String pictureUrl, final GetPicListener listener) {
        // Only imageFile is set, so the editor starts from the file at pictureUrl with image and
        // imageSqlInfo left null; the cutter stays enabled.
        final TuSdkResult result = new TuSdkResult();
        result.imageFile = new File(pictureUrl);

        editMultiple(activity, result, null, listener, true);
    }

    /**
     * TuSdk Multiple - Edit Component
     */
    private static void editMultiple(final Activity activity, final TuSdkResult result, final TuFragment fragment,
                                     final GetPicListener listener, final boolean enableCutter) {
        // A null result is reported as an error before any UI is built.
        if (result == null) {
            listener.onComponentError();
            return;
        }

        TuSdkComponent.TuSdkComponentDelegate delegate = new TuSdkComponent.TuSdkComponentDelegate() {

            @Override
            public void onComponentFinished(TuSdkResult result, Error error,
                                            TuFragment lastFragment) {
                String path = null;
                if (result.imageSqlInfo != null) {
                    path = result.imageSqlInfo.path;
                } else if (result.imageFile != null) {
                    path = result.imageFile.getAbsolutePath();
                }
                if (TextUtils.isEmpty(path)) {
                    listener.onComponentError();
                } else {
                    listener.onTuCameraCaptured(path);
                }
            }
        };

        TuEditMultipleComponent component;
        // A null fragment means the editor is launched from the activity; from cutPic it is
        // launched from the crop fragment instead.
        if (fragment == null) {
            component = TuSdkGeeV1.editMultipleCommponent(activity,delegate);
        } else {
            component = TuSdkGeeV1.editMultipleCommponent(fragment,delegate);
        }

        TuEditMultipleOption option = component.componentOption().editMultipleOption();
        // disable edit functions
        option.disableModule(TuEditActionType.TypeAdjust);
        option.disableModule(TuEditActionType.TypeAperture);
        option.disableModule(TuEditActionType.TypeVignette);
        option.disableModule(TuEditActionType.TypeSharpness);

        // disable cutter
        if (!enableCutter) option.disableModule(TuEditActionType.TypeCuter);

        // Whichever of bitmap, stored record or temp file the result holds is passed on, and the
        // component receives all three.
        component.setImage(result.image)
                .setImageSqlInfo(result.imageSqlInfo)
                .setTempFilePath(result.imageFile)
                .setAutoDismissWhenCompleted(true)
                .showComponent();
    }

    /**
     * TuSdk Crop Component
     */
    public static void cutPic(final Activity activity, String pictureUrl, int w, int h,
                              final boolean needEdit,
                              final GetPicListener listener) {
        // The crop is fixed to w by h.
        TuEditTurnAndCutOption option = new TuEditTurnAndCutOption();
        option.setCutSize(new TuSdkSize(w, h));
        TuEditTurnAndCutFragment fragment = option.fragment();
        // The crop source is read from this file path.
        fragment.setTempFilePath(new File(pictureUrl));
        fragment.setDelegate(new TuEditTurnAndCutFragment.TuEditTurnAndCutFragmentDelegate() {

            @Override
            public boolean onTuEditTurnAndCutFragmentEditedAsync(
                    TuEditTurnAndCutFragment fragment, TuSdkResult result) {
                return false;
            }

            @Override
            public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {
                // The listener is notified before the fragment is dismissed.
                listener.onComponentError();
                fragment.hubDismissRightNow();
                fragment.dismissActivityWithAnim();
            }

            @Override
            public void onTuEditTurnAndCutFragmentEdited(TuEditTurnAndCutFragment fragment,
                                                         TuSdkResult result) {
                // With needEdit set, this fragment is not dismissed here; it becomes the host for
                // the editor, and the cutter is turned off because cropping is already done.
                if (needEdit) {
                    editMultiple(activity, result, fragment, listener, false);
                } else {
                    // Checks the temp file first, then the stored record, and writes a bitmap to
                    // the cache only as a last resort; this is the reverse of the preference order
                    // in the editMultiple delegate.
                    String path = null;
                    if (result.imageFile != null) {
                        path = result.imageFile.getAbsolutePath();
                    } else if (result.imageSqlInfo != null) {
                        path = result.imageSqlInfo.path;
                    } else if (result.image != null) {
                        path = saveBitmapToCacheDir(activity, result.image, TEMP_TU_PHOTO_FILE);
                    }
                    // Dismissal below runs whether the listener got a path or an error.
                    if (path == null) {
                        listener.onComponentError();
                    } else
                        listener.onTuCameraCaptured(path);
                    fragment.hubDismissRightNow();
                    fragment.dismissActivityWithAnim();
                }
            }
        });

        getComponentHelper(activity).presentModalNavigationActivity(fragment);
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to the activity cache directory under fileName,
     * first deleting any existing file. It returns the absolute path only when compress reports
     * success. On IOException or FileNotFoundException it prints the trace and returns null, and
     * cutPic then reports onComponentError.
     */
    public static String saveBitmapToCacheDir(Activity activity, Bitmap bitmap, String fileName) {
        File dirFile = activity.getCacheDir();
        File file = new File(dirFile, fileName);
        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            boolean ok;
            try {
                ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                out.close();
            }
            return ok ? file.getAbsolutePath() : null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * get image from camera or photo in android phone
     */
    public interface GetPicListener {
        /**
         * get pic success
         *
         * @param path path of the picture to use
         */
        void onTuCameraCaptured(String path);

        /**
         * Carries no detail; it covers both component errors and results from which no path could
         * be extracted.
         */
        void onComponentError();

        /**
         * cannot find SDCard on phone
         */
        void cantFindSDCard();
    }


}
