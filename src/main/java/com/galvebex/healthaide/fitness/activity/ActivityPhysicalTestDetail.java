/*
 * Lets the user create or edit one physical test record, made of a test date, thirteen body
 * measurements and a grid of photos. Two static launchers put the mode, the record (edit only) and
 * a member id into the intent, and initVariable reads them before any view is built. Confirm first
 * uploads any newly picked local images. It then rebuilds mItem.images from the adapter's kept
 * urls plus the new ones and posts every field. The delete row posts the record id. Image picks
 * and image deletions come back through onActivityResult and are applied to the adapter.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SelectPicUtils;
import com.galvebex.healthaide.common.util.TaskUploadImages;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterPhysicalTestImages;
import com.galvebex.healthaide.fitness.model.ItemPhysicalTestData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.MeasuredGridView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 体测记录详情
 */

public class ActivityPhysicalTestDetail extends BaseActivity implements
        View.OnClickListener,
        DatePickerDialog.OnDateSetListener {

    /**
     * 界面操作类型：创建, 编辑
     */
    private enum Type {Create, Edit}

    //传递数据:操作类型
    private static final String INTENT_TYPE = "intent_type";
    //传递数据:item
    private static final String INTENT_ITEM = "intent_item";
    //传递数据:vipUserId
    private static final String INTENT_VIP_USER_ID = "intent_vip_user_id";

    //请求code
    private final int REQUEST_CODE_DELETE_IMAGE = 3;

    /**
     * 打开当前页面:创建
     */
    public static void redirectToActivityCreate(Context context, int vipUserId) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen. The enum travels
        // as a Serializable extra and is read back with getSerializableExtra.
        Intent intent = new Intent(context, ActivityPhysicalTestDetail.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_TYPE, Type.Create);
        intent.putExtra(INTENT_VIP_USER_ID, vipUserId);
        context.startActivity(intent);
    }

    /**
     * 打开当前页面:编辑体测记录
     */
    public static void redirectToActivityEdit(Context context, ItemPhysicalTestData item, int vipUserId) {
        Intent intent = new Intent(context, ActivityPhysicalTestDetail.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_TYPE, Type.Edit);
        // The record is read back with getSerializableExtra and cast, so it must travel as a
        // Serializable extra.
        intent.putExtra(INTENT_ITEM, item);
        intent.putExtra(INTENT_VIP_USER_ID, vipUserId);
        context.startActivity(intent);
    }

    /**
     * Only RESULT_OK replies are handled, so a cancelled picker or viewer changes nothing. The
     * delete reply's intent is never read: deleteImage takes no argument, so the adapter decides
     * which image goes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SelectPicUtils.REQUEST_CODE_SELECT_PICS) {
                //选择的图片
                List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                mAdapter.addImagePaths(images);
            } else if (requestCode == REQUEST_CODE_DELETE_IMAGE) {
                //删除一个图片
                mAdapter.deleteImage();
            }
        }
    }

    //界面操作类型:创建,编辑
    private Type mType;

    //会员用户的id, 不为0时随请求一起提交
    private int mVipUserId;

    //当次操作基础数据
    private ItemPhysicalTestData mItem;

    /**
     * Kept so the anonymous listeners and dialogs below can reach the activity.
     */
    private ActivityPhysicalTestDetail mActivity;
    /**
     * Http请求队列
     */
    private RequestQueue mQueue;

    /**
     * Built once in initView with today's date. onClick moves it to the record's date before each
     * show.
     */
    private DatePickerDialog dialogDate;
    /**
     * One wait dialog is shared by upload, submit and delete. Each path's callbacks dismiss it.
     */
    private Dialog dialogWait;
    private AdapterPhysicalTestImages mAdapter;

    //视图
    //标题bar
    private View layBack;
    private View tvConfirm;
    //时间
    private View layTime;
    private TextView tvTime;
    //体测详情
    private EditText etHeight;
    private EditText etWeight;
    private EditText etBMI;
    private EditText etPhysicalFat;
    private EditText etBicepsLeft;
    private EditText etBicepsRight;
    private EditText etChest;
    private EditText etWaistLine;
    private EditText etHipLines;
    private EditText etThighLeft;
    private EditText etThighRight;
    private EditText etCalfLeft;
    private EditText etCalfRight;
    //图片
    private MeasuredGridView gvImages;
    //删除体测记录
    private View layDelete;

    //图片上传监听器
    private TaskUploadImages.OnUploadImagesListener mOnUploadTestImageListener;

    /**
     * The order matters: initVariable sets mType and mItem, which initView and refreshView read.
     * initListener needs the views that initView found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_test_detail);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(ActivityPhysicalTestDetail.this).getRequestQueue();
        mAdapter = new AdapterPhysicalTestImages(mActivity);
        mOnUploadTestImageListener = new OnUploadTestImageListener();

        // 0 means no member id, and every request then leaves the vipUserId parameter out.
        mVipUserId = getIntent().getIntExtra(INTENT_VIP_USER_ID, 0);
        // Any value other than Create, including a missing extra (null), takes the edit branch and
        // reads the record from the intent.
        mType = (Type) getIntent().getSerializableExtra(INTENT_TYPE);
        if (mType == Type.Create) {
            mItem = new ItemPhysicalTestData();
            //当前时间
            mItem.physicalTime = System.currentTimeMillis();
        } else {
            mItem = (ItemPhysicalTestData) getIntent().getSerializableExtra(INTENT_ITEM);
        }
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        tvConfirm = findViewById(R.id.tv_title_confirm);

        layTime = findViewById(R.id.lay_physical_test_detail_time);
        tvTime = (TextView) findViewById(R.id.tv_physical_test_detail_time);
        etHeight = (EditText) findViewById(R.id.et_physical_test_detail_height);
        etWeight = (EditText) findViewById(R.id.et_physical_test_detail_weight);
        etBMI = (EditText) findViewById(R.id.et_physical_test_detail_bmi);
        etPhysicalFat = (EditText) findViewById(R.id.et_physical_test_detail_physical_fat);
        etBicepsLeft = (EditText) findViewById(R.id.et_physical_test_detail_biceps_left);
        etBicepsRight = (EditText) findViewById(R.id.et_physical_test_detail_biceps_right);
        etChest = (EditText) findViewById(R.id.et_physical_test_detail_chest);
        etWaistLine = (EditText) findViewById(R.id.et_physical_test_detail_waist_line);
        etHipLines = (EditText) findViewById(R.id.et_physical_test_detail_hip_lines);
        etThighLeft = (EditText) findViewById(R.id.et_physical_test_detail_thigh_left);
        etThighRight = (EditText) findViewById(R.id.et_physical_test_detail_thigh_right);
        etCalfLeft = (EditText) findViewById(R.id.et_physical_test_detail_calf_left);
        etCalfRight = (EditText) findViewById(R.id.et_physical_test_detail_calf_right);

        gvImages = (MeasuredGridView) findViewById(R.id.gv_physical_test_detail_images);
        //创建体测记录界面 该项不显示
        layDelete = findViewById(R.id.lay_physical_test_detail_delete);
        // The delete row is hidden only when creating. In edit mode it is shown.
        if (mType == Type.Create) {
            layDelete.setVisibility(View.GONE);
        } else {
            layDelete.setVisibility(View.VISIBLE);
        }

        dialogWait = DialogUtils.createWaitProgressDialog(this, null);
        Calendar c = Calendar.getInstance();
        // Today's date is only a starting value. The record's own date is applied when the time
        // row is clicked.
        dialogDate = new DatePickerDialog(mActivity, this,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        layTime.setOnClickListener(this);
        layDelete.setOnClickListener(this);
    }

    private void bindData() {
        gvImages.setAdapter(mAdapter);
        refreshView();
    }

    /**
     * 刷新详细的数据内容
     */
    private void refreshView() {
        // Rewrites every input from mItem, so any text typed but not yet submitted is replaced.
        refreshTime();
        //数据为0的情况显示提示
        setValueToEditText(etHeight, mItem.height);
        setValueToEditText(etWeight, mItem.weight);
        setValueToEditText(etBMI, mItem.bmi);
        setValueToEditText(etPhysicalFat, mItem.physicalFat);
        setValueToEditText(etBicepsLeft, mItem.bicepsLeft);
        setValueToEditText(etBicepsRight, mItem.bicepsRight);
        setValueToEditText(etChest, mItem.chest);
        setValueToEditText(etWaistLine, mItem.waistLine);
        setValueToEditText(etHipLines, mItem.hipLines);
        setValueToEditText(etThighLeft, mItem.thighLeft);
        setValueToEditText(etThighRight, mItem.thighRight);
        setValueToEditText(etCalfLeft, mItem.calfLeft);
        setValueToEditText(etCalfRight, mItem.calfRight);

        // The grid adapter is handed the record's stored image urls.
        mAdapter.notifyDataSetChanged(mItem.images);
    }

    private void refreshTime() {
        //时间为0的情况,显示提示
        if (mItem.physicalTime != 0) {
            tvTime.setText(DateUtils.formatDate(mItem.physicalTime, "yyyy年MM月dd日"));
        } else {
            tvTime.setText("");
        }
    }

    /**
     * A value of 0 is shown as blank. Otherwise "#.##" keeps at most two decimals and drops
     * trailing zeros: 172.50 shows "172.5", 65.456 shows "65.46" and 70.0 shows "70".
     */
    private void setValueToEditText(EditText et, double value) {
        if (value == 0) {
            et.setText("");
        } else {
            DecimalFormat df = new DecimalFormat("#.##");
            et.setText(df.format(value));
        }
    }

    /**
     * 从服务端获取该条体测数据的详细数据
     */
    private void getDataFromService() {
        HashMap params = VolleyUtils.getBaseHttpParams();
        params.put("id", String.valueOf(mItem.id));
        if (mVipUserId != 0) {
            params.put("vipUserId", String.valueOf(mVipUserId));
        }
        String url = Constant.ROOT_URL + "club/physicalRecord/get-one";
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    ItemResponseBase response = ItemResponseBase.parserBaseResponse(s);
                    if (response.cn == 0) {
                        mItem = ItemPhysicalTestData.parserSingle(response.data);
                        refreshView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    /**
     * 提交数据到服务端
     * <p/>
     * id非0时为编辑, vipUserId非0时为该用户提交
     */
    private void commitDataToService() {
        HashMap params = VolleyUtils.getBaseHttpParams();
        // A non-zero id makes the request an edit. Without it the server is asked to create a
        // record.
        if (mItem.id != 0)
            params.put("id", String.valueOf(mItem.id));
        if (mVipUserId != 0) {
            params.put("vipUserId", String.valueOf(mVipUserId));
        }
        // Milliseconds become whole seconds, e.g. 1500000000999 is sent as "1500000000".
        params.put("physicalTime", String.valueOf(mItem.physicalTime / 1000));
        // Each measurement goes through getValueFromEditText, so a blank field is sent as "0".
        params.put("height", getValueFromEditText(etHeight));
        params.put("weight", getValueFromEditText(etWeight));
        params.put("bmi", getValueFromEditText(etBMI));
        params.put("physicalFat", getValueFromEditText(etPhysicalFat));
        params.put("bicepsLeft", getValueFromEditText(etBicepsLeft));
        params.put("bicepsRight", getValueFromEditText(etBicepsRight));
        params.put("chest", getValueFromEditText(etChest));
        params.put("waistline", getValueFromEditText(etWaistLine));
        params.put("hiplines", getValueFromEditText(etHipLines));
        params.put("thighLeft", getValueFromEditText(etThighLeft));
        params.put("thighRight", getValueFromEditText(etThighRight));
        params.put("calfLeft", getValueFromEditText(etCalfLeft));
        params.put("calfRight", getValueFromEditText(etCalfRight));
        //真实图片地址
        params.put("realavatar", new JSONArray(mItem.images).toString());

        String url = Constant.ROOT_URL + "club/physicalRecord/addEdit";
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String s) {
                // Dismissed before parsing, so the wait dialog closes whatever the outcome.
                dialogWait.dismiss();
                try {
                    ItemResponseBase response = ItemResponseBase.parserBaseResponse(s);
                    // A cn of 0 means success and closes the screen. Any other code shows the
                    // server's message and keeps the user's input.
                    if (response.cn == 0) {
                        finish();
                        ToastUtils.show("提交成功");
                    } else {
                        ToastUtils.show(response.message);
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is treated like a network failure.
                    ToastUtils.show("提交失败，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                dialogWait.dismiss();
                ToastUtils.show("提交失败，请重试");
            }
        });
    }

    /**
     * Blank text becomes "0". Other text is parsed and reformatted with "#.##", so "80." becomes
     * "80" and "80.126" becomes "80.13".
     */
    private String getValueFromEditText(EditText et) {
        String value;
        if (TextUtils.isEmpty(et.getText())) {
            value = "0";
        } else {
            DecimalFormat df = new DecimalFormat("#.##");
            value = df.format(Double.parseDouble(et.getText().toString()));
        }
        return value;
    }

    @Override
    public void onClick(View view) {
        //返回按钮
        if (view == layBack) {
            finish();
        } else if (view == tvConfirm) {
            // Shown before either branch. It closes in the submit callbacks or in the upload
            // failure callbacks.
            dialogWait.show();
            //只有存在选择的图片才先上传图片，再上传数据
            //该次编辑没有选择图片时，直接上传数据
            if (mAdapter.getPaths().size() > 0) {
                uploadImagesToService();
            } else {
                // With no uploads, images is rebuilt from the adapter's remaining urls alone, so
                // an image removed in the grid also drops from the record.
                mItem.images.clear();
                mItem.images.addAll(mAdapter.getUrls());
                commitDataToService();
            }
        } else if (view == layTime) {        // 日期
            // The picker is moved to the record's date before showing, so it opens on the saved
            // day rather than today.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(mItem.physicalTime);
            dialogDate.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dialogDate.show();
        } else if (view == layDelete) {  //删除当前体测数据
            showDeleteDialog();
        }
    }

    /**
     * 显示删除该条体测数据的询问框
     */
    private void showDeleteDialog() {
        // Only onConfirm acts. Cancelling closes the dialog and leaves the record untouched.
        DialogUtils.createConfirmDialogWithTitle(mActivity,
                "删除体测数据",
                "确定要删除这条数据吗?",
                new DialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        deleteItemToService();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
    }

    /**
     * 删除服务端该条数据
     */
    private void deleteItemToService() {
        // Only the record id is sent with the base parameters.
        dialogWait.show();
        HashMap params = VolleyUtils.getBaseHttpParams();
        params.put("id", String.valueOf(mItem.id));
        String url = Constant.ROOT_URL + "club/physical-record/delete-one";
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String s) {
                dialogWait.dismiss();
                try {
                    ItemResponseBase response = ItemResponseBase.parserBaseResponse(s);
                    // The server message is shown for every parsed reply, but the screen closes
                    // only when cn is 0.
                    ToastUtils.show(response.message);
                    if (response.cn == 0) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(R.string.toast_network_error);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                dialogWait.dismiss();
                ToastUtils.show(R.string.toast_network_error);
            }
        });
    }

    /**
     * 上传需要上传的图片到服务器
     */
    private void uploadImagesToService() {
        // A new task is made for each confirm, with the shared queue.
        TaskUploadImages task = new TaskUploadImages(mQueue);
        //根据时间设置上传的保存路径
        String format = "physicalTest/{year}/{mon}/from/{year}{mon}/{day}/"
                + System.currentTimeMillis() + "{random}{.suffix}";
        // Progress is reported to mOnUploadTestImageListener, which either submits the record or
        // dismisses the wait dialog.
        task.startUpload(mAdapter.getPaths(), format, mOnUploadTestImageListener);
    }

    /**
     * 监听选择日期的监听器
     */
    @Override
    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
        // DatePicker months start at 0, so 1 is added: a month of 2 (March) is written as "3".
        String format = y + "-" + (m + 1) + "-" + d;
        mItem.physicalTime = DateUtils.dateStringToDate(format, "yyyy-MM-dd").getTime();
        // Only the date label is refreshed. The measurement inputs keep what the user typed.
        refreshTime();
    }


    /**
     * Both failure callbacks show a toast and close the wait dialog without submitting. onSuccess
     * is the only callback that goes on to commitDataToService.
     */
    private class OnUploadTestImageListener implements TaskUploadImages.OnUploadImagesListener {

        @Override
        public void onGetUpyunSecretFail() {
            ToastUtils.show("上传图片失败，请稍后重试");
            dialogWait.dismiss();
        }

        @Override
        public void onUploadStart() {

        }

        @Override
        public void onUploadImageError(String path) {
            ToastUtils.show("上传图片失败，请稍后重试");
            dialogWait.dismiss();
        }

        @Override
        public void onGetUpyunSecretSuccess(String bucketName, String policy) {

        }

        @Override
        public void onSingleSuccess(int index, int total, String url) {

        }

        /**
         * Kept remote urls come first and newly uploaded urls are added after them. The combined
         * list is what commitDataToService sends.
         */
        @Override
        public void onSuccess(List<String> urls) {
            //提交到服务器上
            mItem.images.clear();
            mItem.images.addAll(mAdapter.getUrls());
            //加入新上传图片的地址
            mItem.images.addAll(urls);
            commitDataToService();
        }

        @Override
        public void onCancelSuccess() {

        }
    }


    /**
     * Gives the code whose RESULT_OK reply makes onActivityResult call mAdapter.deleteImage.
     */
    public int getDeleteImageRequestCode() {
        return REQUEST_CODE_DELETE_IMAGE;
    }
}
