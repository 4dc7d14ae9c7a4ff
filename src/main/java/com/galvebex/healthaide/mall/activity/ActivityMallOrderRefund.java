/*
 * Collects a refund request for one order: an amount no larger than the order total, a reason, and
 * up to five photos, then submits it. Tapping confirm checks the amount and calls
 * uploadImageToUpyun. That method either uploads the selected photos through TaskUploadImages or,
 * when none are selected, goes straight to commitRefundToService. After an upload,
 * OnImageUploadListener.onSuccess stores the returned URLs in mImageUrls and calls
 * commitRefundToService, which posts the form to shop/refund/apply. mSelectImages drives the five
 * fixed image slots through refreshImageList and is replaced by the picker result in
 * onActivityResult. One wait dialog covers both the upload and the submit, and every dismissal of
 * it cancels the latest upload task.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityImageViewer;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.SelectPicUtils;
import com.galvebex.healthaide.common.util.TaskUploadImages;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ActivityMallOrderRefund extends BaseActivity implements View.OnClickListener,
        DialogInterface.OnDismissListener {

    private static final String INTENT_ORDER_ID = "intent_order_id";

    private static final String INTENT_ORDER_AMOUNT = "intent_order_amount";

    private View layBack; // 标题栏返回按钮

    private EditText etAmount; // 退款数额

    private EditText etReason; // 退款原因

    private View[] layImages; // 图片布局

    private ImageView[] ivs; // 图片控件

    private View[] ivDeletes; // 删除图片按钮

    private View layConfirm; // 提交退款按钮

    private Dialog dialogWait; // 提示对话框

    private Activity mActivity;

    private RequestQueue mQueue; // 异步请求队列

    private ArrayList<LocalMedia> mSelectImages; // 已选择的图片

    private int mOrderId; // 当前操作的订单ID

    private double mOrderAmount; // 当前订单的总额

    private TaskUploadImages mUploadImagesTask; // 图片上传进程

    private ArrayList<String> mImageUrls; // 上传后的图片Url

    private OnImageUploadListener mOnImageUploadListener; // 图片上传进程监听器

    /**
     * The order total passed here becomes the upper bound for the refund amount checked in
     * onClick.
     */
    public static void redirectToActivity(Context context, int orderId, double orderAmount) {
        Intent intent = new Intent(context, ActivityMallOrderRefund.class);
        intent.putExtra(INTENT_ORDER_ID, orderId);
        intent.putExtra(INTENT_ORDER_AMOUNT, orderAmount);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_order_refund);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves the current selection and slots unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case SelectPicUtils.REQUEST_CODE_SELECT_PICS: // 选择图片的请求码
                List<LocalMedia> selectPaths = PictureSelector.obtainMultipleResult(data);
                // The picker result replaces the whole selection rather than being appended to it.
                mSelectImages.clear();
                mSelectImages.addAll(selectPaths);
                refreshImageList();
                break;
        }
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mOrderId = getIntent().getIntExtra(INTENT_ORDER_ID, 0);
        // Missing extras default to 0. With a total of 0, every positive amount fails the too-much
        // check in onClick.
        mOrderAmount = getIntent().getDoubleExtra(INTENT_ORDER_AMOUNT, 0);
        mSelectImages = new ArrayList<>();
        mImageUrls = new ArrayList<>();
        mOnImageUploadListener = new OnImageUploadListener();
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        etAmount = (EditText) findViewById(R.id.et_mall_order_refund_amount);
        etReason = (EditText) findViewById(R.id.et_mall_order_refund_reason);
        layImages = new View[5];
        layImages[0] = findViewById(R.id.lay_mall_order_refund_image0);
        layImages[1] = findViewById(R.id.lay_mall_order_refund_image1);
        layImages[2] = findViewById(R.id.lay_mall_order_refund_image2);
        layImages[3] = findViewById(R.id.lay_mall_order_refund_image3);
        layImages[4] = findViewById(R.id.lay_mall_order_refund_image4);
        ivs = new ImageView[5];
        ivs[0] = (ImageView) findViewById(R.id.iv_mall_order_refund_image0);
        ivs[1] = (ImageView) findViewById(R.id.iv_mall_order_refund_image1);
        ivs[2] = (ImageView) findViewById(R.id.iv_mall_order_refund_image2);
        ivs[3] = (ImageView) findViewById(R.id.iv_mall_order_refund_image3);
        ivs[4] = (ImageView) findViewById(R.id.iv_mall_order_refund_image4);
        ivDeletes = new View[5];
        ivDeletes[0] = findViewById(R.id.iv_mall_order_refund_delete_image0);
        ivDeletes[1] = findViewById(R.id.iv_mall_order_refund_delete_image1);
        ivDeletes[2] = findViewById(R.id.iv_mall_order_refund_delete_image2);
        ivDeletes[3] = findViewById(R.id.iv_mall_order_refund_delete_image3);
        ivDeletes[4] = findViewById(R.id.iv_mall_order_refund_delete_image4);
        layConfirm = findViewById(R.id.tv_mall_order_refund_confirm);

        for (int i = 0; i < layImages.length; i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layImages[i]
                    .getLayoutParams();
            // Each slot is a fifth of the width left after 18 dp, minus 1 dp; the image inside is
            // square and 14 dp smaller. For example, on a 1080 px screen where dip2px gives 54 px
            // for 18 dp, 3 px for 1 dp and 42 px for 14 dp: (1080 - 54) / 5 - 3 = 205 - 3 = 202 px
            // slot, and a 160 px image.
            params.height = (ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dip2px(mActivity, 18))
                    / 5 - ScreenUtils.dip2px(mActivity, 1);
            layImages[i].setLayoutParams(params);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) ivs[i]
                    .getLayoutParams();
            params1.height = params.height - ScreenUtils.dip2px(mActivity, 14);
            params1.width = params.height - ScreenUtils.dip2px(mActivity, 14);
            ivs[i].setLayoutParams(params1);
        }

        dialogWait = DialogUtils.createMallWaitProgressDialog(mActivity, this);
    }

    private void initListener() {
        layBack.setOnClickListener(this);

        for (View iv : layImages) {
            iv.setOnClickListener(this);
        }

        for (View iv : ivDeletes) {
            iv.setOnClickListener(this);
        }

        layConfirm.setOnClickListener(this);
    }

    private void bindData() {
        // The hint shows the total with at most two decimals and no trailing zeros, so 12.5
        // appears as ￥12.5 and 30.0 as ￥30.
        etAmount.setHint(getString(R.string.hint_mall_order_refund_amount, String.format("￥%s", new DecimalFormat("#.##")
                .format(mOrderAmount))));
    }

    private void refreshImageList() {
        // Compressed paths are read by position, so index i must refer to the same image in paths
        // and in mSelectImages.
        List<String> paths = SelectPicUtils.getCompressedPathsByLocalMedias(mSelectImages);
        // Filled slots show their picture and delete button. Later slots are made INVISIBLE rather
        // than GONE, so the row keeps its layout.
        for (int i = 0; i < 5; i++) {
            if (i < mSelectImages.size()) {
                layImages[i].setVisibility(View.VISIBLE);
                ivs[i].setImageURI(Uri.parse(paths.get(i)));
                ivDeletes[i].setVisibility(View.VISIBLE);
            } else {
                layImages[i].setVisibility(View.INVISIBLE);
                ivs[i].setImageDrawable(null);
                ivDeletes[i].setVisibility(View.INVISIBLE);
            }
        }

        // With fewer than five images, the first empty slot is shown again as the add button. For
        // example, with two images slot 2 shows the add icon and slots 3–4 stay hidden; with five
        // images there is no add slot.
        if (mSelectImages.size() < 5) {
            layImages[mSelectImages.size()].setVisibility(View.VISIBLE);
            ivs[mSelectImages.size()].setImageResource(R.drawable.ic_mall_order_refund_image_add);
            ivDeletes[mSelectImages.size()].setVisibility(View.INVISIBLE);
        }
    }

    private void uploadImageToUpyun() {
        if (mSelectImages.size() > 0) {
            // The wait dialog stays open through the upload. The listener closes it on failure, or
            // commitRefundToService takes over on success.
            dialogWait.show();
            mUploadImagesTask = new TaskUploadImages(mQueue);
            mUploadImagesTask.startUpload(SelectPicUtils.getPathsByLocalMedias(mSelectImages),
                    "shop/refund/android/{year}{mon}/{day}/{random}{.suffix}", mOnImageUploadListener);
        } else {
            commitRefundToService();
        }
    }

    /**
     * 提交退款申请到服务端接口
     */
    private void commitRefundToService() {
        // The dialog is shown here as well because this method is also reached directly when no
        // images are selected.
        dialogWait.show();

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("orderId", String.valueOf(mOrderId));
        params.put("reason", etReason.getText().toString());
        // The amount is sent as typed. onClick has already checked it against the total and turned
        // a leading dot into "0.".
        params.put("amount", etAmount.getText().toString());

        // Each URL is followed by a comma, so two URLs a and b are sent as "a,b,". The images
        // field is left out when there are no URLs.
        if (mImageUrls.size() > 0) {
            String images = "";
            for (String url : mImageUrls) {
                images += url + ",";
            }

            params.put("images", images);
        }

        String url = Constant.ROOT_URL + "shop/refund/apply";
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();

                try {
                    ItemResponseBase resultBase = ItemResponseBase.parserBaseResponse(response);
                    // A cn of 0 counts as success and closes the screen. Any other value shows the
                    // server's message and keeps the form open for another try.
                    if (resultBase.cn == 0) {
                        ToastUtils.show(R.string.toast_mall_order_refund_success);
                        finish();
                    } else {
                        ToastUtils.show(resultBase.message);
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed is reported to the user as a network error.
                    e.printStackTrace();
                    ToastUtils.show(R.string.toast_mall_network_error);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                dialogWait.dismiss();
                ToastUtils.show(R.string.toast_mall_network_error);
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // mUploadImagesTask is null until the first upload starts. After that, every dismissal of
        // the wait dialog, including the ones in the response callbacks, cancels the most recent
        // task.
        if (mUploadImagesTask != null) {
            mUploadImagesTask.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == layBack) {
            finish();
            return;
        }

        if (view == layConfirm) {
            String amount = etAmount.getText().toString();

            // Empty input or a lone dot counts as no amount. A leading dot such as ".5" is
            // rewritten to "0.5" in the field before parsing.
            if (amount.isEmpty() || amount.equals(".")) {
                ToastUtils.show(R.string.toast_mall_order_refund_upload_amount_empty);
                return;
            } else if (amount.startsWith(".")) {
                amount = "0" + amount;
                etAmount.setText(amount);
            }

            double iAmount = Double.valueOf(amount);

            // A value above the total shows a toast and resets the field to the total, so with a
            // total of 88.5 an input of 100 becomes 88.5. Zero or less shows the empty-amount
            // toast. Only a value in (0, total] starts the upload.
            if (iAmount > mOrderAmount) {
                ToastUtils.show(R.string.toast_mall_order_refund_amount_too_much);
                etAmount.setText(new DecimalFormat("#.##").format(mOrderAmount));
            } else if (iAmount <= 0) {
                ToastUtils.show(R.string.toast_mall_order_refund_upload_amount_empty);
            } else {
                uploadImageToUpyun();
            }

            return;
        }

        // Tapping a filled slot previews its image. Tapping the slot right after the last image
        // opens the picker with a limit of 5 and the current selection. Taps on hidden later slots
        // do nothing.
        for (int i = 0; i < layImages.length; i++) {
            if (view == layImages[i]) {
                if (i < mSelectImages.size()) {// 图片预览
                    ActivityImageViewer.redirectToActivity(mActivity, "uri:"
                            + mSelectImages.get(i).getPath());
                } else if (i == mSelectImages.size()) { // 启动选择图片
                    SelectPicUtils.selectPics(mActivity, true, 5, mSelectImages, true);
                }

                break;
            }
        }

        for (int i = 0; i < ivDeletes.length; i++) {
            if (view == ivDeletes[i]) {
                // Removing an image shifts the later ones down one position. refreshImageList then
                // redraws every slot, so delete button i again matches image i.
                mSelectImages.remove(i);
                refreshImageList();
                break;
            }
        }
    }

    /**
     * 图片批量上传进度监听器
     */
    private class OnImageUploadListener implements TaskUploadImages.OnUploadImagesListener {

        @Override
        public void onUploadStart() {
            // URLs from an earlier attempt are cleared so that a retry does not send them twice.
            mImageUrls.clear();
        }

        @Override
        public void onGetUpyunSecretFail() {
            // A failure only closes the dialog; nothing is submitted, and the form stays filled
            // for another try.
            ToastUtils.show(R.string.toast_mall_order_refund_upload_image_fail);
            dialogWait.dismiss();
        }

        @Override
        public void onGetUpyunSecretSuccess(String key, String token) {

        }

        @Override
        public void onSuccess(List<String> imageUrls) {
            // All returned URLs are stored before the submit, because commitRefundToService reads
            // mImageUrls to build the images field.
            mImageUrls.addAll(imageUrls);
            commitRefundToService();
        }

        @Override
        public void onSingleSuccess(int i, int total, String s) {

        }

        @Override
        public void onUploadImageError(String localPath) {
            // A failed image ends the attempt the same way a failed secret fetch does: toast,
            // close the dialog, submit nothing.
            ToastUtils.show(R.string.toast_mall_order_refund_upload_image_fail);
            dialogWait.dismiss();
        }

        @Override
        public void onCancelSuccess() {
            ToastUtils.show(R.string.toast_mall_order_refund_upload_cancel_success);
        }
    }
}
