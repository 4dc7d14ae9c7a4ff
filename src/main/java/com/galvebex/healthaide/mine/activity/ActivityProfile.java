/*
 * Shows and edits the current user's profile: avatar, nickname, tags, gender, real name and phone.
 * On every resume it first renders the profile stored in SPUtils, then requests the server copy
 * and re-renders when the response code is 0. Text and gender edits share one dialog; its OK
 * handler writes the new value into mUser and calls updateUserInfoToService, which posts only that
 * field and re-renders from the profile the server returns. An avatar change runs the picture
 * picker, then TaskUploadImages, then the same save call from onSingleSuccess, with dialogWait
 * shown during upload and save.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.SelectPicUtils;
import com.galvebex.healthaide.common.util.StringUtils;
import com.galvebex.healthaide.common.util.TaskUploadImages;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.model.ItemProfile;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lasque.tusdk.core.utils.hardware.CameraHelper;

/**
 * 个人资料
 */
public class ActivityProfile extends BaseActivity implements View.OnClickListener,
        TaskUploadImages.OnUploadImagesListener {
    private Activity mActivity;
    private RequestQueue mQueue;
    /**
     * Modal wait dialog shown during upload and save. It is dismissed when a save response arrives
     * or an upload fails.
     */
    private Dialog dialogWait;

    /**
     * The profile being displayed and edited. It is replaced from SPUtils on resume and by each
     * successful server response, and the edit dialogs change it in place before saving.
     */
    private ItemProfile mUser;
    private RoundedImageView ivAvatar;
    private TextView tvName, tvTags, tvSex, tvRealName, tvNumber;

    /**
     * Activity启动跳转
     */
    public static void redirectToActivity(Context context) {
        // No FLAG_ACTIVITY_NEW_TASK is set here, so callers pass an Activity context.
        context.startActivity(new Intent(context, ActivityProfile.class));
    }

    /*----------------------------生命周期函数-------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initVariable();
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once, so returning from the tags editor or the picture
        // picker reads the profile again.
        bindData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only a confirmed result for the picture-picker request is handled. Cancellation and
        // other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == SelectPicUtils.REQUEST_CODE_SELECT_PICS) {
            // 图片选择结果回调
            List<LocalMedia> lists = PictureSelector.obtainMultipleResult(result);

            //上传到又拍云
            List<String> paths = new ArrayList<>();
            for (LocalMedia localMedia : lists) {
                paths.add(localMedia.getPath());
            }

            TaskUploadImages task = new TaskUploadImages(mQueue);
            // Remote path template that embeds the current time in milliseconds. The brace
            // placeholders are passed to TaskUploadImages unchanged.
            String fileName = "avatar/{year}{mon}/{day}/" + System.currentTimeMillis() + "{random}{.suffix}";
            // Progress and results come back through this activity's OnUploadImagesListener
            // callbacks.
            task.startUpload(paths, fileName, this);
        }
    }

    /*----------------------------初始化函数-------------------------------*/

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
    }

    private void initView() {
        ivAvatar = (RoundedImageView) findViewById(R.id.iv_profile_avatar);
        tvName = (TextView) findViewById(R.id.tv_profile_name);
        tvTags = (TextView) findViewById(R.id.tv_profile_tags);
        tvSex = (TextView) findViewById(R.id.tv_profile_sex);
        tvRealName = (TextView) findViewById(R.id.tv_profile_real_name);
        tvNumber = (TextView) findViewById(R.id.tv_profile_number);

        dialogWait = DialogUtils.createWaitProgressDialog(this, null);
        // Taps outside the wait dialog don't close it; only the code dismisses it.
        dialogWait.setCanceledOnTouchOutside(false);
    }

    private void initListener() {
        findViewById(R.id.lay_title_back).setOnClickListener(this);
        findViewById(R.id.lay_profile_avatar).setOnClickListener(this);
        findViewById(R.id.lay_profile_name).setOnClickListener(this);
        findViewById(R.id.lay_profile_tags).setOnClickListener(this);
        findViewById(R.id.lay_profile_sex).setOnClickListener(this);
        findViewById(R.id.lay_profile_real_name).setOnClickListener(this);
        findViewById(R.id.lay_profile_number).setOnClickListener(this);
    }

    /*---------------------------数据相关函数--------------------------*/
    /**
     * 初始化控件显示值
     */
    private void bindData() {
        // The stored profile renders immediately, and the server copy replaces it when it arrives.
        mUser = SPUtils.getInstance().getCurrentUserCompleted();
        refreshView();
        updateUserInfoFromService();
    }

    /**
     * 刷新用户数据
     */
    private void refreshView() {
        // default_avatar is shown when the avatar image cannot be loaded.
        VolleyUtils.loadImage(mQueue, mUser.avatar, ivAvatar, R.drawable.default_avatar);
        tvName.setText(mUser.name);
        tvRealName.setText(mUser.realName);
        tvNumber.setText(mUser.phone);
        // Gender codes 0, 1 and 2 map to unknown, male and female. Any other value leaves the
        // previous text in tvSex.
        if (mUser.gender == 0) {
            tvSex.setText("未知");
        } else if (mUser.gender == 1) {
            tvSex.setText("男");
        } else if (mUser.gender == 2) {
            tvSex.setText("女");
        }

        // Joins tag titles with commas and no spaces: titles "yoga" and "run" give "yoga,run", and
        // an empty list gives "". mUser.tags must not be null.
        String tags = "";
        for (int i = 0; i < mUser.tags.size(); i++) {
            if (i == 0) {
                tags = tags + mUser.tags.get(i).title;
            } else {
                tags = tags + "," + mUser.tags.get(i).title;
            }
        }
        tvTags.setText(tags);
    }

    private void updateUserInfoFromService() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "users/load-profile", params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    // A non-zero cn, a parse error or a network error leaves the stored profile on
                    // screen with no message.
                    if (base.cn == 0) {
                        mUser = ItemProfile.parserProfile(base.data);
                        refreshView();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError e) {
            }
        });
    }

    /**
     * Each constant is both the value of "fields" and the name of the parameter carrying the new
     * value. For example, a gender save sends fields=gender and gender=2.
     */
    private final String TYPE_AVATAR = "avatar", TYPE_NAME = "nickname", TYPE_SEX = "gender", TYPE_REAL_NAME = "realname", TYPE_PHONE = "phone";

    /**
     * 更新用户信息到服务器
     */
    private void updateUserInfoToService(final String type) {
        // Shown before posting and dismissed in both response callbacks.
        dialogWait.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("fields", type);
        // The value is read from mUser, which the caller has already updated. For an unrecognised
        // type, only "fields" is sent.
        if (type.equals(TYPE_AVATAR)) {
            params.put(TYPE_AVATAR, mUser.avatar);
        } else if (type.equals(TYPE_NAME)) {
            params.put(TYPE_NAME, "" + mUser.name);
        } else if (type.equals(TYPE_SEX)) {
            params.put(TYPE_SEX, "" + mUser.gender);
        } else if (type.equals(TYPE_REAL_NAME)) {
            params.put(TYPE_REAL_NAME, "" + mUser.realName);
        } else if (type.equals(TYPE_PHONE)) {
            params.put(TYPE_PHONE, "" + mUser.phone);
        }

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "users/save-profile", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    if (base.cn == 0) {
                        // The profile returned by the server becomes mUser, so the screen shows
                        // what was saved rather than the local edit.
                        mUser = ItemProfile.parserProfile(base.data);
                        refreshView();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on a non-zero cn or a parse error; a success returns before this line.
                ToastUtils.show("更新失败，请重试");
            }

            @Override
            public void onError(VolleyError e) {
                dialogWait.dismiss();
                ToastUtils.show("更新失败，请重试");
            }
        });
    }

    /*---------------------------事件响应函数--------------------------*/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.lay_profile_avatar:
                changeAvatar();
                break;
            case R.id.lay_profile_name:
                // Each dialog starts from the text currently displayed. For gender that text is
                // passed too, but its text box is hidden.
                showEditDialog("编辑昵称", TYPE_NAME, tvName.getText().toString());
                break;
            case R.id.lay_profile_tags:
                // Tags are edited in a separate screen, and the read on resume picks up the
                // result.
                ActivityTagsEdit.redirectToActivity(mActivity);
                break;
            case R.id.lay_profile_sex:
                showEditDialog("编辑性别", TYPE_SEX, tvSex.getText().toString());
                break;
            case R.id.lay_profile_real_name:
                showEditDialog("编辑姓名", TYPE_REAL_NAME, tvRealName.getText().toString());
                break;
            case R.id.lay_profile_number:
                showEditDialog("编辑电话", TYPE_PHONE, tvNumber.getText().toString());
                break;
        }
    }

    public void changeAvatar() {
        // The picker needs mounted external storage; otherwise a toast is shown and nothing else
        // happens.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mActivity, "请插入SD卡", Toast.LENGTH_SHORT).show();
            return;
        }
        // A true result ends the flow before the picker opens.
        if (CameraHelper.showAlertIfNotSupportCamera(mActivity))
            return;

        // The picker's result returns through onActivityResult with REQUEST_CODE_SELECT_PICS.
        SelectPicUtils.selectPics(mActivity, false, 1, null, true);
    }

    /**
     * Depending on type, the dialog shows either a text box or the male/female radio group.
     * Nothing is saved unless OK passes that type's checks.
     */
    public void showEditDialog(final String title, final String type, String content) {
        final MyProfileDialog dialog = new MyProfileDialog(this, R.style.add_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final EditText editText = (EditText) dialog.findViewById(R.id.editText1);
        RadioGroup rbGroup = (RadioGroup) dialog.findViewById(R.id.rg_sex);
        RadioButton radioButton = (RadioButton) dialog.findViewById(R.id.rb_male);
        radioButton.setChecked(true);
        TextView textTitle = (TextView) dialog.findViewById(R.id.title_myself_pro);
        Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
        Button btnOK = (Button) dialog.findViewById(R.id.positiveButton);

        if (type.equals(TYPE_SEX)) {
            editText.setVisibility(View.GONE);
            rbGroup.setVisibility(View.VISIBLE);
            // Male is checked above before the change listener is attached, so the listener never
            // reports that default. Setting 1 here keeps mUser matched to the visible choice.
            mUser.gender = 1;
        } else {
            editText.setVisibility(View.VISIBLE);
            rbGroup.setVisibility(View.GONE);
        }

        if (type.equals(TYPE_PHONE)) {//电话
            // Phone input is capped at 11 characters and uses a numeric keyboard.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (type.equals(TYPE_REAL_NAME)) {
            // This caps raw characters only; the weighted length check on OK can reject shorter
            // input.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});//真实姓名输入长度为20
        }

        textTitle.setText(title);
        editText.setText(content);

        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only male (1) and female (2) can be picked here, so gender 0 cannot be chosen in
                // this dialog.
                if (checkedId == R.id.rb_male) {
                    mUser.gender = 1;
                } else if (checkedId == R.id.rb_female) {
                    mUser.gender = 2;
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals(TYPE_NAME)) {
                    // The nickname is saved as typed, with no check, so an empty value is allowed.
                    mUser.name = editText.getText().toString();
                } else if (type.equals(TYPE_REAL_NAME)) {
                    String content = editText.getText().toString();
                    // Blank or whitespace-only input is rejected and the dialog stays open.
                    if (TextUtils.isEmpty(content.trim())) {
                        ToastUtils.show("真实姓名不能为空");
                        return;
                    }

                    // Weighted length: each UTF-16 unit that StringUtils.isChinese accepts counts
                    // 2, every other unit counts 1. "张三Li" gives 2+2+1+1=6; ten Chinese characters
                    // give 20 and pass, eleven give 22 and are rejected.
                    int nameLength = 0;
                    for (int i = 0; i < content.length(); i++) {
                        if (StringUtils.isChinese(content.substring(i, i + 1))) {
                            nameLength = nameLength + 2;
                        } else {
                            nameLength = nameLength + 1;
                        }
                    }

                    if (nameLength > 20) {
                        ToastUtils.show("真实姓名字符长度不超过20");
                        return;
                    }

                    mUser.realName = editText.getText().toString();

                } else if (type.equals(TYPE_PHONE)) {
                    // An invalid number keeps the dialog open and leaves mUser.phone unchanged.
                    String number = editText.getText().toString();
                    if (!StringUtils.isMobileNo(number)) {
                        ToastUtils.show("手机号码格式有误");
                        return;
                    }
                    mUser.phone = number;
                }

                // Reached only after the checks above pass. For gender, the radio listener has
                // already written mUser.gender.
                updateUserInfoToService(type);
                dialog.dismiss();
            }
        });

    }

    /*----------------------------回调函数-------------------------------*/
    @Override
    public void onCancelSuccess() {
    }

    @Override
    public void onUploadStart() {
        // The wait dialog stays up until the save response arrives or an upload failure callback
        // runs.
        dialogWait.show();
    }

    @Override
    public void onGetUpyunSecretFail() {
        dialogWait.dismiss();
        ToastUtils.show("上传图片失败，请重试");
    }

    @Override
    public void onSuccess(List<String> urls) {

    }

    @Override
    public void onSingleSuccess(int position, int total, String url) {
        // Each uploaded URL becomes the avatar and is saved right away through the same per-field
        // save.
        mUser.avatar = url;
        updateUserInfoToService(TYPE_AVATAR);
    }

    @Override
    public void onUploadImageError(String msg) {
        dialogWait.dismiss();
        ToastUtils.show("上传图片失败，请重试");
    }

    @Override
    public void onGetUpyunSecretSuccess(String secret, String notify_url) {

    }
}
