/*
 * Builds or edits a training plan as a tree of weeks, days and stages, shows it as one flat list
 * under an editable header, and saves it to the server. The plan lives in mItem. refreshList
 * rebuilds mRows from it after every change and posts MSG_REFRESH_LIST so the adapter redraws from
 * the handler. Days are edited in ActivityMakePlanDay, and each edited day comes back through
 * onActivityResult. Saving is a chain of steps joined by handler messages: an optional cover
 * upload (first a policy and signature request, then the file upload), then the plan post. Any
 * failure dismisses the progress dialog and turns the done button back on.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.UserCacheUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.mine.adapter.AdapterMakePlan;
import com.galvebex.healthaide.mine.adapter.AdapterSpinnerPlanDifficulty;
import com.galvebex.healthaide.mine.model.ItemMakePlan;
import com.galvebex.healthaide.mine.model.ItemMakePlanDay;
import com.galvebex.healthaide.mine.model.ItemMakePlanRow;
import com.galvebex.healthaide.mine.model.ItemMakePlanStage;
import com.galvebex.healthaide.mine.model.ItemMakePlanWeek;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.utils.TuSDKUtils;

/**
 * description: 计划制作界面
 */
public class ActivityMakePlan extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterMakePlan.IMakePlanDeleteRow, AdapterView.OnItemSelectedListener {
    /**
     * Intent extra key that selects TYPE_CREATE or TYPE_EDIT. bindData reads it and falls back to
     * TYPE_CREATE when the extra is absent.
     */
    private static final String INTENT_TYPE = "INTENT_TYPE";
    private static final int TYPE_CREATE = 0;
    private static final int TYPE_EDIT = 1;

    private static final String INTENT_ITEM = "INTENT_ITEM";
    /**
     * Request code for ActivityMakePlanDay. Both new and existing days use it, and
     * onActivityResult tells them apart by dayIndex.
     */
    private static final int REQUEST_EDIT_DAY = 2003;

    /**
     * Message codes for mHandler, which joins the asynchronous save steps and the list refresh on
     * the thread that owns the handler.
     */
    private static final int MSG_REFRESH_LIST = 1001;
    private static final int MSG_UPLOAD_COVER = 1002;
    private static final int MSG_UPLOAD_IMAGE_FAIL = 1004;
    private static final int MSG_SAVE_PLAN_TO_SERVICE = 1005;
    private static final int MSG_SAVE_PLAN_TO_SERVICE_FAIL = 1006;
    private static final String TEMP_PHOTO_FILE = "tempPlanCover.jpg";
    /**
     * Preference key. While it is still absent (read as true), the tips overlay opens once, and
     * then the key is set to false.
     */
    private final String SP_FIRST_HERE = "make_plan_first_in";
    /**
     * Difficulty picked in the header dialog, 1-based, the spinner position plus one. It is copied
     * to mItem only when the dialog is confirmed, so cancelling throws the choice away.
     */
    private int mTempDifficulty;
    private Activity mActivity;
    private int mType;
    /**
     * The plan being edited. Every list row, dialog and save request reads from it or writes to
     * it.
     */
    private ItemMakePlan mItem;
    private RequestQueue mQueue;
    /**
     * Flat rows made from mItem by refreshList. This same list instance is handed to the adapter,
     * so it is cleared and refilled rather than replaced.
     */
    private List<ItemMakePlanRow> mRows;
    private AdapterMakePlan mAdapter;
    private View.OnClickListener mOnEditWeekDialogClick;
    private View.OnClickListener mOnEditPlanDialogClick;
    /**
     * Path of the cropped cover waiting to be uploaded. It is null once an upload succeeds, so a
     * later save does not upload the same file again.
     */
    private String mTempCoverPath;
    /**
     * Policy and signature returned by welcome/upyun-file. uploadCover sends them with the file,
     * so uploadImage must succeed before uploadCover runs.
     */
    private String mUpyunPolicy;
    private String mUpyunSignature;
    private Dialog dialogAddWeek;
    private Dialog dialogFinish;
    private Dialog dialogEditPlan;
    private Dialog dialogSave;
    private View layTitleBack;
    private View layTitleHelp;
    private View layTitleDone;
    private TextView tvTitle;
    /**
     * Index of the week the week dialog is editing. A value of -1 means the confirm button appends
     * a new week instead.
     */
    private int mTempWeekIndex = -1;
    private ImageView ivTips;
    private ListView lvMakePlan;
    private View viewHeader;
    private RoundedImageView ivPlanTakePhoto;
    private ImageView ivPlanCover;
    private View layHeaderEditable;
    private EditText etPlanTitle;
    private ImageView ivPlanDifficulty;
    private TextView tvPlanPeriod;
    private TextView tvUserName;
    private RoundedImageView ivUserAvatar;
    private EditText etPlanDescription;
    /**
     * Current page of the tips overlay, 0 to 4. showTips moves it forward with wrap-around.
     */
    private int mTipsStep;
    private EditText etAddDialogTitle;
    private EditText etAddDialogDescription;
    private EditText etEditDialogTitle;
    private EditText etEditDialogPeriod;
    private Spinner spDifficulty;

    /**
     * Opens the screen with an empty default plan. The caller gets the result under requestCode,
     * and RESULT_OK is set only after a save succeeds.
     */
    public static void redirectToActivityCreate(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivityMakePlan.class);
        intent.putExtra(INTENT_TYPE, TYPE_CREATE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fetches the plan with this id from customplan/get-one and opens the screen in edit mode only
     * after it has been parsed. A wait dialog blocks the caller during the request. If parsing
     * returns null, the dialog just closes. If parsing throws, a failure toast is shown.
     */
    public static void redirectToActivityEdit(final Activity activity, RequestQueue queue, int id, final int requestCode) {
        final Dialog dialog = DialogUtils.createWaitProgressDialog(activity, null);
        dialog.show();
        Map<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("id", "" + id);
        VolleyUtils.post(queue, Constant.ROOT_URL + "customplan/get-one", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                try {
                    ItemMakePlan item = ItemMakePlan.parserPlan(response, true);
                    if (item != null) {
                        Intent intent = new Intent(activity, ActivityMakePlan.class);
                        intent.putExtra(INTENT_ITEM, item);
                        intent.putExtra(INTENT_TYPE, TYPE_EDIT);
                        activity.startActivityForResult(intent, requestCode);
                    }
                } catch (Exception e) {
                    ToastUtils.show("获取数据失败，请稍后重试");
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("获取数据失败，请稍后重试");
                dialog.dismiss();
            }
        });
    }

    /**
     * Takes back a day edited in ActivityMakePlanDay and puts it into mItem by its weekIndex and
     * dayIndex.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDIT_DAY:
                    ItemMakePlanDay day = (ItemMakePlanDay) data.getSerializableExtra(INTENT_ITEM);
                    // A non-empty password coming back on a day replaces the plan-wide password.
                    // refreshList then copies it onto every day and row.
                    if (!day.password.isEmpty()) {
                        mItem.password = day.password;
                    }
                    // An existing day has dayIndex inside the week's list and is replaced. An
                    // add-day row carries dayIndex equal to the list size, so that day is
                    // appended. For example, a week with 2 days gets a new day at index 2 and ends
                    // up with 3.
                    if (day.dayIndex < mItem.weeks.get(day.weekIndex).days.size()) {
                        mItem.weeks.get(day.weekIndex).days.set(day.dayIndex, day);
                    } else {
                        mItem.weeks.get(day.weekIndex).days.add(day);
                    }
                    refreshList();
                    break;
            }
        }
    }

    /**
     * The init order matters. initView must add the list header before bindData sets the adapter,
     * and initVariable must create mRows and mAdapter before bindData uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_plan);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mRows = new ArrayList<>();
        mAdapter = new AdapterMakePlan(this, mRows, this);
        mOnEditWeekDialogClick = new OnEditWeekDialogClick();
        mOnEditPlanDialogClick = new OnEditPlanDialogClick();
    }

    private void initView() {
        layTitleBack = findViewById(R.id.lay_title_back);
        layTitleHelp = findViewById(R.id.lay_title_help);
        layTitleDone = findViewById(R.id.lay_title_done);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivTips = (ImageView) findViewById(R.id.iv_make_plan_tips);
        lvMakePlan = (ListView) findViewById(R.id.lv_make_plan);
        initListViewHeader();
    }

    /**
     * The header is added to the ListView as position 0. Because of this, onItemClick subtracts
     * one before indexing the adapter rows.
     */
    private void initListViewHeader() {
        viewHeader = View.inflate(this, R.layout.view_make_plan_top, null);
        lvMakePlan.addHeaderView(viewHeader);
        ivPlanTakePhoto = (RoundedImageView) viewHeader.findViewById(R.id.iv_make_plan_take_photo);
        ivPlanCover = (ImageView) viewHeader.findViewById(R.id.iv_make_plan_cover);
        layHeaderEditable = viewHeader.findViewById(R.id.lay_make_plan_editable);
        etPlanTitle = (EditText) viewHeader.findViewById(R.id.ev_make_plan_title);
        ivPlanDifficulty = (ImageView) viewHeader.findViewById(R.id.iv_make_plan_difficulty);
        tvPlanPeriod = (TextView) viewHeader.findViewById(R.id.tv_make_plan_period);
        tvUserName = (TextView) viewHeader.findViewById(R.id.tv_make_plan_user);
        ivUserAvatar = (RoundedImageView) viewHeader.findViewById(R.id.iv_make_plan_user);
        etPlanDescription = (EditText) viewHeader.findViewById(R.id.et_make_plan_description);
    }

    private void initListener() {
        layTitleBack.setOnClickListener(this);
        layTitleHelp.setOnClickListener(this);
        layTitleDone.setOnClickListener(this);
        ivTips.setOnClickListener(this);
        ivPlanTakePhoto.setOnClickListener(this);
        etPlanTitle.setOnClickListener(this);
        lvMakePlan.setOnItemClickListener(this);
        layHeaderEditable.setOnClickListener(this);
    }

    /**
     * In create mode, builds a starter plan for the stored user id: a 30-day period, difficulty 1,
     * and one week holding one day with one stage. In edit mode, takes the plan from the intent.
     * Only create mode asks the server for a default cover.
     */
    private void bindData() {
        lvMakePlan.setAdapter(mAdapter);
        mType = getIntent().getIntExtra(INTENT_TYPE, TYPE_CREATE);
        if (mType == TYPE_CREATE) {
            tvTitle.setText("制作计划");
            mItem = new ItemMakePlan();
            mItem.userId = SPUtils.getInstance().getInt("userid");
            mItem.period = 30;
            mItem.difficulty = 1;

            ItemMakePlanWeek week = new ItemMakePlanWeek();
            week.title = "每周循环";
            week.description = "每周进行循环锻炼，一周三练";

            ItemMakePlanDay day = new ItemMakePlanDay();
            day.title = "身体激活";
            ItemMakePlanStage stage = new ItemMakePlanStage();
            stage.title = "主要阶段";
            day.stages.add(stage);

            week.days.add(day);
            mItem.weeks.add(week);
        } else {
            tvTitle.setText("编辑计划");
            mItem = (ItemMakePlan) getIntent().getSerializableExtra(INTENT_ITEM);
        }

        refreshHeader();
        refreshList();

        if (mType == TYPE_CREATE) {
            getDefaultCoverFromService();
        }

        boolean isFirstHere = SPUtils.getInstance().getBoolean(SP_FIRST_HERE, true);
        if (isFirstHere) {
            showTips();
            SPUtils.getInstance().putBoolean(SP_FIRST_HERE, false);
        }
    }

    /**
     * Copies mItem's user, difficulty image, period, title, description and cover into the header
     * views. It runs again after the header dialog is confirmed.
     */
    private void refreshHeader() {
        UserCacheUtils.setUserAvatar(mQueue, mItem.userId + "", ivUserAvatar);
        UserCacheUtils.setUserName(mQueue, mItem.userId + "", tvUserName);

        ivPlanDifficulty.setImageResource(mItem.getDifficultyRes());
        tvPlanPeriod.setText("周期： " + mItem.period + "天");

        etPlanTitle.setText(mItem.title);
        etPlanDescription.setText(mItem.description);

        VolleyUtils.loadImage(mQueue, mItem.cover, ivPlanCover, 0);
    }

    /**
     * Flattens mItem into rows. Each week adds a TYPE_WEEK row, one TYPE_DAY row per day and a
     * TYPE_ADD_DAY row, and a single TYPE_ADD_WEEK row ends the list. For example, weeks holding 1
     * and 2 days give 8 rows, which are ListView positions 1 to 8.
     */
    private void refreshList() {
        mRows.clear();
        for (int i = 0; i < mItem.weeks.size(); i++) {
            // row type 0: week header
            ItemMakePlanRow row = new ItemMakePlanRow(ItemMakePlanRow.TYPE_WEEK);
            ItemMakePlanWeek week = mItem.weeks.get(i);
            row.weekTitle = week.title;
            row.weekDescription = week.description;
            row.weekIndex = i;
            mRows.add(row);

            for (int g = 0; g < week.days.size(); g++) {
                // row type 1: day
                row = new ItemMakePlanRow(ItemMakePlanRow.TYPE_DAY);
                ItemMakePlanDay day = week.days.get(g);
                row.weekIndex = i;
                row.dayIndex = g;
                row.dayTitle = day.title;
                row.isLocked = (day.isLocked == 1);
                row.password = mItem.password;

                // Writes the current indices and password back onto each day model. After a week
                // or day is deleted, every day still matches its list position when it is sent to
                // ActivityMakePlanDay.
                day.password = mItem.password;
                day.weekIndex = i;
                day.dayIndex = g;

                mRows.add(row);
            }

            // row type 2: add a day to this week
            row = new ItemMakePlanRow(ItemMakePlanRow.TYPE_ADD_DAY);
            row.weekIndex = i;
            row.dayIndex = week.days.size();
            row.password = mItem.password;
            mRows.add(row);
        }

        // row type 3: add a week
        ItemMakePlanRow row = new ItemMakePlanRow(ItemMakePlanRow.TYPE_ADD_WEEK);
        mRows.add(row);
        // The adapter is updated from the handler message, not directly here.
        mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
    }

    /**
     * Sets a server-supplied default cover when the response code cn is 0. Network errors and
     * unexpected JSON are ignored, so the plan keeps an empty cover.
     */
    private void getDefaultCoverFromService() {
        Map<String, String> params = VolleyUtils.getBaseHttpParams();
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "customplan/get-plan-cover", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getInt("cn") == 0) {
                        mItem.cover = jObj.getJSONObject("data").getString("background");
                        VolleyUtils.loadImage(mQueue, mItem.cover, ivPlanCover, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Opens camera or album picking through TuSDKUtils. A chosen image goes straight to cutPic.
     */
    public void selectPicFromLocal() {
        TuSDKUtils.getPicUseCameraAndAlbum(mActivity, new TuSDKUtils.GetPicListener() {
            @Override
            public void onTuCameraCaptured(String path) {
                cutPic(path);
            }

            @Override
            public void onComponentError() {
                ToastUtils.show("图像获取失败");
            }

            @Override
            public void cantFindSDCard() {
                ToastUtils.show("请插入SD卡");
            }
        });
    }

    /**
     * Crops the picked image to 1080 by 608. It only previews the result and stores its path; the
     * upload waits until savePlan.
     */
    public void cutPic(String path) {
        TuSDKUtils.cutPic(mActivity, path, 1080, 608, false, new TuSDKUtils.GetPicListener() {
            @Override
            public void onTuCameraCaptured(String path) {
                mTempCoverPath = path;
                Bitmap bitmap = BitmapFactory.decodeFile(mTempCoverPath);
                ivPlanCover.setImageBitmap(bitmap);
            }

            @Override
            public void onComponentError() {
                ToastUtils.show("裁剪失败");
            }

            @Override
            public void cantFindSDCard() {
                ToastUtils.show("请插入SD卡");
            }
        });
    }

    /**
     * Builds the header dialog the first time it is needed and reuses it afterwards. The spinner
     * selection is 0-based and difficulty is 1-based, so difficulty 3 selects position 2. Setting
     * the selection may also fire onItemSelected, which writes the same value back.
     */
    private void showEditHeaderDialog() {
        if (dialogEditPlan == null) {
            dialogEditPlan = new Dialog(mActivity, R.style.CustomDialog);
            View view = View.inflate(mActivity, R.layout.dialog_edit_plan_header, null);
            View layDialog = view.findViewById(R.id.lay_dialog);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layDialog.getLayoutParams();
            // Sets the dialog width to 85% of the screen. For example, a 1080-pixel-wide screen
            // gives 918.
            layoutParams.width = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.85);
            layDialog.setLayoutParams(layoutParams);

            etEditDialogTitle = (EditText) view.findViewById(R.id.et_dialog_make_plan_title);
            etEditDialogPeriod = (EditText) view.findViewById(R.id.et_dialog_make_plan_period);
            spDifficulty = (Spinner) view.findViewById(R.id.sp_dialog_make_plan_difficulty);
            AdapterSpinnerPlanDifficulty adapter = new AdapterSpinnerPlanDifficulty(mActivity, spDifficulty);
            spDifficulty.setAdapter(adapter);
            spDifficulty.setOnItemSelectedListener(this);

            view.findViewById(R.id.tv_dialog_confirm).setOnClickListener(mOnEditPlanDialogClick);
            view.findViewById(R.id.tv_dialog_cancel).setOnClickListener(mOnEditPlanDialogClick);

            dialogEditPlan.setContentView(view);
        }

        mTempDifficulty = mItem.difficulty;
        etEditDialogTitle.setText(mItem.title);
        etEditDialogPeriod.setText(mItem.period + "");
        spDifficulty.setSelection(mTempDifficulty - 1);
        dialogEditPlan.show();
    }

    /**
     * Edit mode fills the fields from the week and records its index. Add mode sets the index to
     * -1 and keeps whatever text the fields last held, which is empty after a confirm.
     */
    private void showEditWeekDialog(boolean isNewWeek, ItemMakePlanWeek week, int position) {
        if (dialogAddWeek == null) {
            dialogAddWeek = new Dialog(mActivity, R.style.CustomDialog);
            View view = View.inflate(mActivity, R.layout.dialog_make_plan_add_week, null);
            View layDialog = view.findViewById(R.id.lay_dialog);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layDialog.getLayoutParams();
            layoutParams.width = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.85);
            layDialog.setLayoutParams(layoutParams);

            etAddDialogTitle = (EditText) view.findViewById(R.id.et_dialog_add_week_title);
            etAddDialogDescription = (EditText) view.findViewById(R.id.et_dialog_add_week_description);

            view.findViewById(R.id.tv_dialog_confirm).setOnClickListener(mOnEditWeekDialogClick);
            view.findViewById(R.id.tv_dialog_cancel).setOnClickListener(mOnEditWeekDialogClick);

            dialogAddWeek.setContentView(view);
        }

        if (!isNewWeek) {
            mTempWeekIndex = position;
            etAddDialogTitle.setText(week.title);
            etAddDialogDescription.setText(week.description);
        } else {
            mTempWeekIndex = -1;
        }
        dialogAddWeek.show();
    }

    /**
     * Asks whether to save before leaving. Saving goes through savePlan, which finishes only when
     * the server accepts the plan; the other choice finishes without saving.
     */
    private void showFinishDialog() {
        if (dialogFinish == null) {
            dialogFinish = DialogUtils.createConfirmDialogWithTitle(mActivity, "返回", "返回上个页面前需要保存对计划的修改吗？", "直接返回", "保存修改", new DialogUtils.OnDialogButtonClickListener() {
                @Override
                public void onConfirm() {
                    savePlan();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }

        dialogFinish.show();
    }

    /**
     * Starts a save. It checks the title, locks the done button, shows a progress dialog that a
     * touch outside cannot close, and then either uploads a pending cover first or posts the plan
     * straight away. Every failure path below turns the button back on.
     */
    private void savePlan() {
        if (etPlanTitle.getText().toString().isEmpty()) {
            ToastUtils.show("计划标题不能为空");
            return;
        }
        mItem.title = etPlanTitle.getText().toString();

        layTitleDone.setEnabled(false);
        if (dialogSave == null) {
            dialogSave = DialogUtils.createWaitProgressDialog(mActivity, null);
            dialogSave.setCanceledOnTouchOutside(false);
        }
        dialogSave.show();

        mItem.description = etPlanDescription.getText().toString();
        // A cover is uploaded only if a crop path is set and the file still exists. Otherwise the
        // current mItem.cover is kept.
        if (mTempCoverPath != null && new File(mTempCoverPath).exists()) {
            uploadImage();
        } else {
            mHandler.sendEmptyMessage(MSG_SAVE_PLAN_TO_SERVICE);
        }
    }

    /**
     * Asks the server for upload credentials for a path template made from the current year, month
     * and day. The brace placeholders are sent literally as part of the template. On success,
     * MSG_UPLOAD_COVER starts uploadCover.
     */
    private void uploadImage() {
        Map<String, String> params = VolleyUtils.getBaseHttpParams();
        Calendar calendar = Calendar.getInstance();
        String path = "custom/motion/" + calendar.get(Calendar.YEAR) + "/" + calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "/{filename}_{random}{.suffix}";
        params.put("path", path);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "welcome/upyun-file", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getInt("cn") == 0) {
                        mUpyunPolicy = jObj.getJSONObject("data").getString("policy");
                        mUpyunSignature = jObj.getJSONObject("data").getString("signature");
                        mHandler.sendEmptyMessage(MSG_UPLOAD_COVER);
                    } else {
                        // Passes the server's message as msg.obj so that the failure toast can add
                        // it. The JSON-error and network-error paths send no message, which leaves
                        // the generic text.
                        Message msg = Message.obtain();
                        msg.what = MSG_UPLOAD_IMAGE_FAIL;
                        msg.obj = jObj.getString("message");
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(MSG_UPLOAD_IMAGE_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_UPLOAD_IMAGE_FAIL);
            }
        });
    }

    /**
     * Uploads the cropped file with the stored policy and signature. A response code of 200 sets
     * mItem.cover from the returned url under a fixed host prefix, clears the pending path and
     * moves on to the plan post.
     */
    private void uploadCover() {
        HashMap<String, String> params = new HashMap<>();
        params.put("policy", mUpyunPolicy);
        params.put("signature", mUpyunSignature);
        VolleyUtils.uploadSingleFile(mTempCoverPath, params, Constant.UPLOAD_URL + "YOUR_BUCKET", new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                mHandler.sendEmptyMessage(MSG_UPLOAD_IMAGE_FAIL);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    VolleyUtils.logLongInfo(response.result);
                    JSONObject jObj = new JSONObject(response.result);
                    if (jObj.getInt("code") == 200) {
                        mItem.cover = "http://images.example/" + jObj.getString("url");
                        mTempCoverPath = null;
                        mHandler.sendEmptyMessage(MSG_SAVE_PLAN_TO_SERVICE);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = MSG_UPLOAD_IMAGE_FAIL;
                        msg.obj = jObj.getString("message");
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(MSG_UPLOAD_IMAGE_FAIL);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the whole plan to customplan/add-edit. The loop field is the JSON array made by
     * ItemMakePlan.compoundPlan, and every other field is turned into a string by concatenation. A
     * JSON error while building the request is thrown to the handler, which reports it as a save
     * failure.
     */
    private void savePlanToService() throws Exception {
        Map<String, String> params = VolleyUtils.getBaseHttpParams();
        JSONObject out = ItemMakePlan.compoundPlan(mItem);
        params.put("loop", out.getJSONArray("loop").toString());
        params.put("id", "" + mItem.id);
        params.put("title", "" + mItem.title);
        params.put("difficulty", "" + mItem.difficulty);
        params.put("icon", "" + mItem.icon);
        params.put("cover", "" + mItem.cover);
        params.put("explain", "" + mItem.description);
        params.put("cycle", "" + mItem.period);
        params.put("password", "" + mItem.password);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "customplan/add-edit", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject o = new JSONObject(response);
                    // Only a cn of 0 ends the screen with RESULT_OK. Any other code goes down the
                    // generic failure path without the server's message.
                    if (o.getInt("cn") == 0) {
                        ToastUtils.show("保存成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        mHandler.sendEmptyMessage(MSG_SAVE_PLAN_TO_SERVICE_FAIL);
                    }
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(MSG_SAVE_PLAN_TO_SERVICE_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_SAVE_PLAN_TO_SERVICE_FAIL);
            }
        });
    }

    /**
     * Moves one page per call: 0 shows the overlay, 1 to 3 change the image, and 4 hides it. The
     * step then wraps, for example 4 becomes 5 % 5 = 0, so the next call starts again.
     */
    private void showTips() {
        switch (mTipsStep) {
            case 0:
                ivTips.setVisibility(View.VISIBLE);
                ivTips.setImageResource(R.drawable.tips_make_plan_0);
                break;
            case 1:
                ivTips.setImageResource(R.drawable.tips_make_plan_1);
                break;
            case 2:
                ivTips.setImageResource(R.drawable.tips_make_plan_2);
                break;
            case 3:
                ivTips.setImageResource(R.drawable.tips_make_plan_3);
                break;
            case 4:
                ivTips.setVisibility(View.GONE);
                ivTips.setImageResource(0);
                break;
        }
        mTipsStep = ++mTipsStep % 5;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                showFinishDialog();
                break;
            // Tapping the title field opens the same dialog as the editable header area, and that
            // dialog is where title, period and difficulty are changed.
            case R.id.lay_make_plan_editable:
            case R.id.ev_make_plan_title:
                showEditHeaderDialog();
                break;
            case R.id.iv_make_plan_tips:
            case R.id.lay_title_help:
                showTips();
                break;
            case R.id.lay_title_done:
                savePlan();
                break;
            case R.id.iv_make_plan_take_photo:
                selectPicFromLocal();
                break;
        }

    }

    /**
     * Back goes through the save prompt instead of finishing right away.
     */
    @Override
    public void onBackPressed() {
        showFinishDialog();
    }

    /**
     * Each row type leads to its own action: an add-day row opens the day editor with a new day
     * holding one stage, a day row opens that stored day, a week row opens the week dialog filled
     * in, and the add-week row opens it empty.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // skip the list header
        position--;
        // Taps on the header (position 0, which becomes -1 after the decrement) fall outside this
        // range and are ignored.
        if (position >= 0 && position < mAdapter.getCount()) {
            ItemMakePlanRow item = mAdapter.getItem(position);
            switch (item.type) {
                case ItemMakePlanRow.TYPE_ADD_DAY:
                    ItemMakePlanDay day = new ItemMakePlanDay();
                    day.description = "该日计划说明";
                    day.dayIndex = item.dayIndex;
                    day.weekIndex = item.weekIndex;
                    day.password = item.password;

                    ItemMakePlanStage singleStage = new ItemMakePlanStage();
                    singleStage.title = "主要阶段";
                    day.stages.add(singleStage);
                    ActivityMakePlanDay.redirectToActivity(this, REQUEST_EDIT_DAY, day);
                    break;
                case ItemMakePlanRow.TYPE_DAY:
                    ActivityMakePlanDay.redirectToActivity(this, REQUEST_EDIT_DAY, mItem.weeks.get(item.weekIndex).days.get(item.dayIndex));
                    break;
                case ItemMakePlanRow.TYPE_WEEK:
                    showEditWeekDialog(false, mItem.weeks.get(item.weekIndex), item.weekIndex);
                    break;
                case ItemMakePlanRow.TYPE_ADD_WEEK:
                    showEditWeekDialog(true, null, 0);
                    break;
            }
        }
    }

    /**
     * Called from the adapter. After the removal, refreshList re-indexes the rows, so the indices
     * on the remaining rows stay valid.
     */
    @Override
    public void deleteWeek(int position) {
        mItem.weeks.remove(position);
        refreshList();
    }

    @Override
    public void deleteDay(int weekIndex, int position) {
        mItem.weeks.get(weekIndex).days.remove(position);
        refreshList();
    }

    /**
     * Maps spinner position 0 to difficulty 1, position 1 to difficulty 2, and so on.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mTempDifficulty = position + 1;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Confirms or cancels the week dialog. Confirm either appends a new week (with no days) or
     * updates the week at mTempWeekIndex, then clears the fields so the next add starts empty.
     */
    class OnEditWeekDialogClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_dialog_confirm:
                    if (mTempWeekIndex == -1) {
                        ItemMakePlanWeek week = new ItemMakePlanWeek();
                        week.title = etAddDialogTitle.getText().toString();
                        week.description = etAddDialogDescription.getText().toString();
                        mItem.weeks.add(week);
                    } else {
                        mItem.weeks.get(mTempWeekIndex).title = etAddDialogTitle.getText().toString();
                        mItem.weeks.get(mTempWeekIndex).description = etAddDialogDescription.getText().toString();
                    }
                    etAddDialogTitle.setText("");
                    etAddDialogDescription.setText("");
                    refreshList();
                    dialogAddWeek.dismiss();
                    break;
                case R.id.tv_dialog_cancel:
                    dialogAddWeek.dismiss();
                    break;
            }
        }
    }

    /**
     * Confirms or cancels the header dialog. An empty period keeps the old value, and the chosen
     * difficulty is copied from mTempDifficulty.
     */
    class OnEditPlanDialogClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_dialog_confirm:
                    mItem.title = etEditDialogTitle.getText().toString();
                    if (!TextUtils.isEmpty(etEditDialogPeriod.getText().toString())) {
                        mItem.period = Integer.parseInt(etEditDialogPeriod.getText().toString());
                    }
                    mItem.difficulty = mTempDifficulty;
                    refreshHeader();
                    dialogEditPlan.dismiss();
                    break;
                case R.id.tv_dialog_cancel:
                    dialogEditPlan.dismiss();
                    break;
            }
        }
    }

    /**
     * Created as a field, so it exists before onCreate calls refreshList. Every save step and
     * failure is routed through it, so the view changes after network callbacks happen on the
     * thread that owns this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    mAdapter.notifyDataSetChanged(mRows);
                    break;
                case MSG_UPLOAD_COVER:
                    uploadCover();
                    break;
                // Used for credential, upload and JSON failures. It closes the progress dialog,
                // turns the done button back on and adds the server message when one was sent.
                case MSG_UPLOAD_IMAGE_FAIL:
                    dialogSave.dismiss();
                    layTitleDone.setEnabled(true);
                    String errorMsg = "保存计划至服务器失败，请稍后再试";
                    if (msg.obj != null) {
                        errorMsg += "。错误信息：" + msg.obj;
                    }
                    ToastUtils.show(errorMsg);
                    break;
                case MSG_SAVE_PLAN_TO_SERVICE:
                    // An exception while building the request turns into the same failure message
                    // as a rejected post.
                    try {
                        savePlanToService();
                    } catch (Exception e) {
                        sendEmptyMessage(MSG_SAVE_PLAN_TO_SERVICE_FAIL);
                        e.printStackTrace();
                    }
                    break;
                case MSG_SAVE_PLAN_TO_SERVICE_FAIL:
                    dialogSave.dismiss();
                    ToastUtils.show("保存计划至服务器失败，请稍后再试");
                    layTitleDone.setEnabled(true);
                    break;
            }
        }
    };
}
