package com.galvebex.healthaide.common.util;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选图片，结果在 onActivityResult 里以请求码 188 返回，用 PictureSelector.obtainMultipleResult 读取
 */
public class SelectPicUtils {

    public static final int REQUEST_CODE_SELECT_PICS = 188;

    /**
     * @param isMultiple 是否多选，单选时只能选 1 张
     * @param maxCount   多选时最多选几张（含已选的）
     * @param selected   已选的图片，再次进入时保持选中，可为 null
     * @param compress   是否同时生成压缩图（LocalMedia.getCompressPath）
     */
    public static void selectPics(Activity activity, boolean isMultiple, int maxCount, List<LocalMedia> selected,
                                  boolean compress) {
        PictureSelector.create(activity)
                .maxSelectNum(isMultiple ? maxCount : 1)
                .selectionMedia(selected)
                .compress(compress)
                .forResult(REQUEST_CODE_SELECT_PICS);
    }

    public static List<String> getPathsByLocalMedias(List<LocalMedia> medias) {
        List<String> paths = new ArrayList<>();
        for (LocalMedia media : medias) {
            paths.add(media.getPath());
        }
        return paths;
    }

    /**
     * 有压缩图的用压缩图路径，没有的用原图路径
     */
    public static List<String> getCompressedPathsByLocalMedias(List<LocalMedia> medias) {
        List<String> paths = new ArrayList<>();
        for (LocalMedia media : medias) {
            paths.add(media.isCompressed() ? media.getCompressPath() : media.getPath());
        }
        return paths;
    }
}
