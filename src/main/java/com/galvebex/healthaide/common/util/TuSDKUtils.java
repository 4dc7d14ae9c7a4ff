/*
 * Wraps the TuSDK image components so callers can take, pick, crop and edit a photo and get back a
 * file path. Each public entry builds an option or component, attaches a delegate, and shows it
 * from the given activity; results arrive later through GetPicListener as a path or an error
 * signal. cutPic can chain into the private editMultiple, which uses the crop fragment as the
 * editor's parent and turns off its own crop module. When the SDK returns only a Bitmap, it is
 * written to the app cache under one fixed file name.
 */
package com.galvebex.healthaide.common.util;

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
     * 获取 TuSdkHelperComponent
     *
     * @param activity
     * @return
     */
    public static TuSdkHelperComponent getComponentHelper(Activity activity) {
        // The helper is built from the activity passed on each call and is not kept.
        return new TuSdkHelperComponent(activity);
    }

    /**
     * Each flow reports through one of these two methods; onTuCameraCaptured gets the image path
     * chosen by that flow's delegate.
     */
    public interface GetPicListener {
        void onComponentError();

        void onTuCameraCaptured(String path);
    }

    /**
     * 拍照设置
     *
     * @param activity
     */
    public static void getPicUseCamera(final Activity activity, final GetPicListener listener) {
        // A null activity makes the call a silent no-op, and neither listener method fires.
        if (activity == null) return;

        //判断拍照是否可用
        if (CameraHelper.showAlertIfNotSupportCamera(activity)) {
            // When the camera is unavailable, the helper has already shown its alert, so the
            // listener is not called here either.
            return;
        }

        TuCameraOption option = new TuCameraOption();

        // 设置是否保存到相册
        option.setSaveToAlbum(true);

        // 设置默认输出照片压缩比
        option.setOutputCompress(100);

        // 启用滤镜
        option.setEnableFilters(true);

        // 不激活滤镜配置
        option.setEnableFilterConfig(false);

        // 保存上一次选择的滤镜，下次进入时自动选中
        option.setSaveLastFilter(true);

        // 自动选择当前显示的第一组滤镜的第一个作为默认滤镜
        option.setAutoSelectGroupDefaultFilter(true);

        // 激活滤镜记录选取
        option.setEnableFiltersHistory(true);

        // 显示在线滤镜
        option.setEnableOnlineFilter(true);

        // 显示滤镜视图时，是否显示滤镜预览文案
        option.setDisplayFiltersSubtitles(true);

        // 禁用拍照声音
        option.setDisableCaptureSound(true);

        // The fragment is held final so the delegate below can dismiss it after capture.
        final TuCameraFragment fragment = option.fragment();
        fragment.setDelegate(new TuCameraFragment.TuCameraFragmentDelegate() {
            @Override
            public void onComponentError(TuFragment errorFragment, TuSdkResult result, Error error) {
                listener.onComponentError();
            }

            @Override
            public boolean onTuCameraFragmentCapturedAsync(TuCameraFragment cameraFragment, TuSdkResult result) {
                // Returns false for every capture, and the path is delivered only from
                // onTuCameraFragmentCaptured below.
                return false;
            }

            @Override
            public void onTuCameraFragmentCaptured(TuCameraFragment cameraFragment, TuSdkResult result) {
                // The progress hub and the camera activity are closed before the listener runs, so
                // the caller has its screen back when it receives the path.
                fragment.hubDismissRightNow();
                fragment.dismissActivityWithAnim();
                // Only imageSqlInfo.path is read here, unlike the album and edit flows, which fall
                // back to imageFile.
                listener.onTuCameraCaptured(result.imageSqlInfo.path);
            }

            @Override
            public void onTuAlbumDemand(TuCameraFragment cameraFragment) {

            }
        });
        // The camera is shown through a new helper built on the caller's activity.
        getComponentHelper(activity).presentModalNavigationActivity(fragment, true);
    }


    /**
     * A fixed cache file name means each Bitmap saved by cutPic replaces the previous one, so a
     * caller that still needs an earlier image must copy it before the next crop.
     */
    private static final String TEMP_TU_PHOTO_FILE = "tempTUPhoto.jpg";

    /**
     * 相机拍照和相册选择界面设置
     *
     * @param activity
     */
    public static void getPicUseCameraAndAlbum(final Activity activity, final GetPicListener listener) {
        // The combined picker needs mounted external storage; otherwise a toast asks for an SD
        // card and the listener is never called.
        String type = Environment.getExternalStorageState();
        if (!type.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.show("请插入SD卡");
            return;
        }

        //判断拍照是否可用
        if (CameraHelper.showAlertIfNotSupportCamera(activity)) {
            return;
        }

        // 混合多媒体组件
        TuSdkGeeV1.albumMultipleCommponent(
                activity,
                new TuSdkComponent.TuSdkComponentDelegate() {
                    @Override
                    public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                        // imageSqlInfo's path wins over imageFile; if neither gives text, the flow
                        // counts as failed.
                        String path = null;
                        if (result.imageSqlInfo != null) {
                            path = result.imageSqlInfo.path;
                        } else if (result.imageFile != null) {
                            path = result.imageFile.getAbsolutePath();
                        }
                        // TextUtils.isEmpty treats both null and "" as missing, so an empty path
                        // is reported as an error instead of being passed on.
                        if (TextUtils.isEmpty(path)) {
                            listener.onComponentError();
                        } else {
                            listener.onTuCameraCaptured(path);
                        }
                    }
                }
        )
                // 自动关闭
                .setAutoDismissWhenCompleted(true)
                .showComponent()
        ;
    }

    /**
     * 编辑图片
     *
     * @param activity
     * @param picPath  原图片路径
     */
    public static void editMultiple(Activity activity, String picPath, GetPicListener listener) {
        // The result carries only imageFile, so the editor loads from that file while image and
        // imageSqlInfo stay null.
        TuSdkResult result = new TuSdkResult();
        result.imageFile = new File(picPath);
        // needCut is true here, so the crop module stays available when editing a standalone
        // picture.
        editMultiple(activity, result, null, listener, true);
    }

    /**
     * 图片二次编辑功能设置
     *
     * @param activity
     * @param result
     * @param lastFragment
     */
    private static void editMultiple(final Activity activity, TuSdkResult result, TuFragment lastFragment, final GetPicListener listener, boolean needCut) {
        // This check runs before any component is created, so a null result reports an error
        // without showing any screen.
        if (result == null) {
            listener.onComponentError();
            return;
        }

        // Uses the same imageSqlInfo-before-imageFile order as the album picker.
        final TuSdkComponent.TuSdkComponentDelegate delegate = new TuSdkComponent.TuSdkComponentDelegate() {
            @Override
            public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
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

        TuEditMultipleComponent component = null;

        // With no previous fragment the editor is attached to the activity; when called from
        // cutPic it is attached to the crop fragment instead.
        if (lastFragment == null) {
            component = TuSdkGeeV1.editMultipleCommponent(activity, delegate);
        } else {
            component = TuSdkGeeV1.editMultipleCommponent(lastFragment, delegate);
        }

        // 关闭图片编辑界面的功能模块配置
        TuEditMultipleOption option = component.componentOption().editMultipleOption();
        // 禁用颜色调整功能
        option.disableModule(TuEditActionType.TypeAdjust);

        // 禁用大光圈功能
        option.disableModule(TuEditActionType.TypeAperture);

        // 禁用晕影功能
        option.disableModule(TuEditActionType.TypeVignette);

        // 禁用锐化功能
        option.disableModule(TuEditActionType.TypeSharpness);
        // needCut is false only on the call from cutPic, where the picture is already cropped to
        // the requested size, so a second crop is turned off.
        if (!needCut) {
            // 禁用旋转裁剪功能
            option.disableModule(TuEditActionType.TypeCuter);
        }

        // The three inputs are passed as found in the result; for a file-based call, image and
        // imageSqlInfo are null and the temp file carries the picture.
        component
                .setImage(result.image)
                .setImageSqlInfo(result.imageSqlInfo)
                .setTempFilePath(result.imageFile)
                // 自动关闭
                .setAutoDismissWhenCompleted(true)
                .showComponent();
    }


    /**
     * 图片切割
     *
     * @param picPath 原图片路径
     * @param w       目标宽度
     * @param h       目标高度
     */
    public static void cutPic(final Activity activity, String picPath, int w, int h, final boolean needEdit, final GetPicListener listener) {
        TuEditTurnAndCutOption option = new TuEditTurnAndCutOption();
        // For example, cutPic(a, p, 400, 300, ...) asks for a 400 by 300 crop size.
        option.setCutSize(new TuSdkSize(w, h));
        final TuEditTurnAndCutFragment fragment = option.fragment();
        fragment.setTempFilePath(new File(picPath));
        fragment.setDelegate(new TuEditTurnAndCutFragment.TuEditTurnAndCutFragmentDelegate() {
            @Override
            public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {
                // The error is reported first, then the crop screen is closed.
                listener.onComponentError();
                fragment.hubDismissRightNow();
                fragment.dismissActivityWithAnim();
            }

            @Override
            public boolean onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment fragment, TuSdkResult result) {
                return false;
            }

            @Override
            public void onTuEditTurnAndCutFragmentEdited(TuEditTurnAndCutFragment fragment, TuSdkResult result) {
                // With needEdit the crop screen stays open and becomes the editor's parent, and
                // the editor's delegate reports the final path.
                if (needEdit) {
                    editMultiple(activity, result, fragment, listener, false);
                } else {
                    String path = null;
                    // The order here is imageFile, then imageSqlInfo, then a Bitmap saved to
                    // cache; a result with only image set ends as the cache path of
                    // tempTUPhoto.jpg.
                    if (result.imageFile != null) {
                        path = result.imageFile.getAbsolutePath();
                    } else if (result.imageSqlInfo != null) {
                        path = result.imageSqlInfo.path;
                    } else if (result.image != null) {
                        path = saveBitmapToCacheDir(activity, result.image, TEMP_TU_PHOTO_FILE);
                    }
                    // Only null is checked, and a failed cache save returns null, which is
                    // reported as an error.
                    if (path == null) {
                        listener.onComponentError();
                    } else {
                        listener.onTuCameraCaptured(path);
                    }
                    // In this branch the screen is dismissed after the listener is called, and
                    // only when needEdit is false.
                    fragment.hubDismissRightNow();
                    fragment.dismissActivityWithAnim();
                }
            }
        });

        // 全屏裁切界面
        getComponentHelper(activity).presentModalNavigationActivity(fragment);
    }


    /**
     * 保存图片至cache目录，该图片不会被gallery读到。
     *
     * @param activity
     * @param bmp
     * @param picName
     * @return 成功返回绝对路径，失败返回 null
     */
    public static String saveBitmapToCacheDir(Activity activity, Bitmap bmp, String picName) {
        String path = null;
        // picName is resolved inside the activity's cache directory, so the same name always maps
        // to the same file.
        File file = new File(activity.getCacheDir(), picName);
        //删除已存在的同名文件
        if (file.exists()) {
            // Deleting first lets createNewFile start from an empty file; the result of delete is
            // ignored.
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream os = new FileOutputStream(file);
            boolean compress;
            try {
                // Quality 100 is the top of Bitmap.compress's 0 to 100 range, and its boolean
                // result decides success.
                compress = bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws, and
                // the exception still reaches the catch blocks below.
                os.close();
            }
            // A false from compress leaves path null even though the file now exists.
            if (compress) {
                path = file.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null after any I/O error or failed compression.
        return path;
    }

}
