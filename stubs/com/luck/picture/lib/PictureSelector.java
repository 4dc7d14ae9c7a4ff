/*
 * A small replacement of PictureSelector (com.luck.picture.lib): opens the picker screen
 * (PictureSelectorActivity, which hands on to the system image picker) for a result, and reads
 * the picked images out of the result Intent.
 *
 * PictureSelector.create(activity).maxSelectNum(9).selectionMedia(list).compress(true).forResult(188);
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {

    static final String EXTRA_MAX_SELECT_NUM = "picture_selector_max_select_num";
    static final String EXTRA_SELECTED = "picture_selector_selected";
    static final String EXTRA_COMPRESS = "picture_selector_compress";
    static final String EXTRA_RESULT = "picture_selector_result";

    private final Activity activity;
    private int maxSelectNum = 9;
    private ArrayList<LocalMedia> selected = new ArrayList<>();
    private boolean compress;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * @param maxSelectNum how many images the result may hold, the given selection included
     */
    public PictureSelector maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /**
     * @param selection the current selection; the result holds it followed by the new picks
     */
    public PictureSelector selectionMedia(List<LocalMedia> selection) {
        selected = selection == null ? new ArrayList<LocalMedia>() : new ArrayList<>(selection);
        return this;
    }

    /**
     * @param compress true: each new pick also gets a smaller JPEG copy (LocalMedia.getCompressPath)
     */
    public PictureSelector compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, PictureSelectorActivity.class);
        intent.putExtra(EXTRA_MAX_SELECT_NUM, maxSelectNum);
        intent.putExtra(EXTRA_SELECTED, selected);
        intent.putExtra(EXTRA_COMPRESS, compress);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @return the images in the result of the picker, or an empty list
     */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        if (data != null) {
            List<LocalMedia> result = (List<LocalMedia>) data.getSerializableExtra(EXTRA_RESULT);
            if (result != null) {
                return result;
            }
        }
        return new ArrayList<>();
    }
}
