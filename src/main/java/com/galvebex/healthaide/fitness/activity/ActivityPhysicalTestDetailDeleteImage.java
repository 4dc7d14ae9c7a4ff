/*
 * Shows one physical test photo full screen, from either a local path or a remote url as chosen by
 * a boolean extra, and offers to delete it. Both launchers start it for a result. Confirming
 * deletion sets RESULT_OK with no data and finishes, so the caller must already know which image
 * it opened. Back finishes without setting a result.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.widget.circularprogressview.CircularProgressView;

import uk.co.senab.photoview.PhotoView;

/**
 * 体测记录图片显示界面
 */

public class ActivityPhysicalTestDetailDeleteImage extends BaseActivity implements View.OnClickListener {

    //传递数据:是否是网络图片地址
    private static final String INTENT_TYPE = "intent_type";
    //传递数据:图片
    private static final String INTENT_IMAGE = "intent_image";

    /**
     * 打开当前页面:网络图片
     */
    public static void redirectToActivityUrl(Activity activity, String image, int requestCode) {
        // The true flag marks mImage as a network url. The caller's request code comes back with
        // the result.
        Intent intent = new Intent(activity, ActivityPhysicalTestDetailDeleteImage.class);
        intent.putExtra(INTENT_TYPE, true);
        intent.putExtra(INTENT_IMAGE, image);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开当前页面:本地图片
     */
    public static void redirectToActivityPath(Activity activity, String image, int requestCode) {
        Intent intent = new Intent(activity, ActivityPhysicalTestDetailDeleteImage.class);
        // false makes bindData load the string through Uri.parse instead of the image loader.
        intent.putExtra(INTENT_TYPE, false);
        intent.putExtra(INTENT_IMAGE, image);
        activity.startActivityForResult(intent, requestCode);
    }

    //是否是网络图片地址
    private boolean mIsUrl;
    //图片路径
    private String mImage;

    private Activity mActivity;

    private View layBack;
    private View layDelete;
    private PhotoView ivPhoto;
    private CircularProgressView cpv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_test_detail_delete_image);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        // A missing flag defaults to false, so the image is treated as local.
        mIsUrl = getIntent().getBooleanExtra(INTENT_TYPE, false);
        mImage = getIntent().getStringExtra(INTENT_IMAGE);
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);

        layDelete = findViewById(R.id.tv_title_delete);

        ivPhoto = (PhotoView) findViewById(R.id.image);
        cpv = (CircularProgressView) findViewById(R.id.cpv_img_load);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        layDelete.setOnClickListener(this);
    }

    private void bindData() {
        //加载本地图片的方式
        if (!mIsUrl) {
            // The local image is set at once, so the progress spinner is hidden straight away.
            ivPhoto.setImageURI(Uri.parse(mImage));
            cpv.setVisibility(View.INVISIBLE);
        } else {
            //加载网络图片
            ImageUtils.loadImage(mActivity,
                    mImage,
                    ivPhoto,
                    0,
                    true,
                    new ImageUtils.OnLoadImageListener() {
                        @Override
                        public void onSuccess(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            cpv.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(Exception e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            ToastUtils.show("加载失败");
                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        //返回
        if (view == layBack) {
            finish();
        } else if (view == layDelete) {
            showDeleteDialog();
        }
    }

    /**
     * 显示删除图片弹窗
     */
    private void showDeleteDialog() {
        DialogUtils.createConfirmDialogWithTitle(mActivity,
                "删除图片",
                "确定删除这张图片吗",
                new DialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        // No intent is attached, so the caller's onActivityResult gets null data
                        // and must act on the request code alone.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
    }

}
