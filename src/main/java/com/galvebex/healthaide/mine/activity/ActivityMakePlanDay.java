/*
 * Edits one training day of a plan: the day arrives as a serialized extra and goes back as the
 * result when the screen closes. The day's stages and actions are flattened into one row list for
 * the adapter, below a header holding the day index, title, description and lock switch. All edits
 * (stage dialogs, action results from child screens, deletes called back from the adapter) change
 * the day object first, then call refreshList to rebuild the rows. mTempRow and mTempStageIndex
 * carry the clicked row or stage from the click to the dialog confirm or activity result that
 * finishes the edit.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.mine.adapter.AdapterMakePlanDay;
import com.galvebex.healthaide.mine.model.ItemMakePlanAction;
import com.galvebex.healthaide.mine.model.ItemMakePlanDay;
import com.galvebex.healthaide.mine.model.ItemMakePlanDayRow;
import com.galvebex.healthaide.mine.model.ItemMakePlanStage;

import java.util.ArrayList;
import java.util.List;

public class ActivityMakePlanDay extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterMakePlanDay.IMakePlanDayDeleteRow {

    /**
     * One extra key serves three uses: the day passed in, the day returned from finish, and the
     * action returned by the child screens.
     */
    private static final String INTENT_ITEM           = "INTENT_ITEM";
    private static final int    MSG_REFRESH_LIST      = 1001;
    /**
     * Shared by editing an existing action and adding a new one; onActivityResult tells them apart
     * by the clicked row's action index.
     */
    private static final int    REQUEST_CODE_CHOOSE_ACTION = 3001;

    /**
     * Preference key; while it is missing, getBoolean falls back to true, so the tips show once
     * and the key is then set to false.
     */
    private final String SP_FIRST_HERE = "make_plan_day_first_in";

    private Activity mActivity;

    private View      layTitleBack, layTitleHelp;
    private ImageView ivTips;

    private ListView lvMakePlan;
    private ItemMakePlanDay mItem;

    private View      viewHeader, layLockOn, layLockOff;
    private TextView  tvIndex, tvPassword, tvEditStageDialogTitle;
    private EditText  etTitle, etDescription, etEditStageDialog;
    private ImageView ivLock;

    private Dialog dialogChangePassword, dialogEditStage;

    private RequestQueue          mQueue;
    private List<ItemMakePlanDayRow> mRows;
    private AdapterMakePlanDay        mAdapter;

    /**
     * -1 means the stage dialog is adding a new stage; otherwise it is the index of the stage
     * being renamed.
     */
    private int                mTempStageIndex;
    /**
     * Last clicked row; it stays set until the next click so onActivityResult knows which stage
     * and slot the returned action belongs to.
     */
    private ItemMakePlanDayRow mTempRow;

    /**
     * Current tip image, from 0 to 3, where 3 hides the tips.
     */
    private int mTipsStep;

    /**
     * The caller gets the edited day back in onActivityResult under the same key.
     */
    public static void redirectToActivity(Activity activity, int requestCode, ItemMakePlanDay item) {
        Intent intent = new Intent(activity, ActivityMakePlanDay.class);
        intent.putExtra(INTENT_ITEM, item);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned action replaces the clicked one or is appended to its stage.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_ACTION) {
            ItemMakePlanAction itemAction = (ItemMakePlanAction) data.getSerializableExtra(INTENT_ITEM);
            if (itemAction == null || mTempRow == null) {
                return;
            }
            // An action row holds an index inside the list, so it is replaced. An add-action row
            // holds the list size, so the action is appended. Example: with 2 actions, the add row
            // holds 2, which is not less than 2.
            if (mTempRow.actionIndex < mItem.stages.get(mTempRow.stageIndex).actions.size()) {
                mItem.stages.get(mTempRow.stageIndex).actions.set(mTempRow.actionIndex, itemAction);
            } else {
                mItem.stages.get(mTempRow.stageIndex).actions.add(itemAction);
            }
            refreshList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_plan_day);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mRows = new ArrayList<>();
        // The adapter gets this activity as its delete callback, so deleteStage and deleteAction
        // are driven by the adapter's rows.
        mAdapter = new AdapterMakePlanDay(this, mQueue, mRows, this);
    }

    private void initView() {
        layTitleBack = findViewById(R.id.lay_title_back);
        layTitleHelp = findViewById(R.id.lay_title_help);
        ivTips = (ImageView) findViewById(R.id.iv_make_plan_day_tips);
        lvMakePlan = (ListView) findViewById(R.id.lv_make_plan_day);

        // The header and list read mItem later in bindData, so it must be set before that call.
        mItem = (ItemMakePlanDay) getIntent().getSerializableExtra(INTENT_ITEM);

        initListViewHeader();
    }

    private void initListViewHeader() {
        viewHeader = View.inflate(this, R.layout.view_make_plan_day_top, null);
        tvIndex = (TextView) viewHeader.findViewById(R.id.tv_make_plan_day_top_index);
        etTitle = (EditText) viewHeader.findViewById(R.id.et_make_plan_day_top_title);
        etDescription = (EditText) viewHeader.findViewById(R.id.et_make_plan_day_top_description);
        ivLock = (ImageView) viewHeader.findViewById(R.id.iv_make_plan_day_lock);
        layLockOff = viewHeader.findViewById(R.id.lay_make_plan_day_lock_off);
        layLockOn = viewHeader.findViewById(R.id.lay_make_plan_day_lock_on);
        tvPassword = (TextView) viewHeader.findViewById(R.id.tv_make_plan_day_password);
    }

    private void initListener() {
        layTitleBack.setOnClickListener(this);
        layTitleHelp.setOnClickListener(this);
        ivTips.setOnClickListener(this);
        lvMakePlan.setOnItemClickListener(this);
        ivLock.setOnClickListener(this);
        layLockOn.setOnClickListener(this);
    }

    private void bindData() {
        // Adding the header shifts list positions by one; onItemClick subtracts it.
        lvMakePlan.addHeaderView(viewHeader);
        lvMakePlan.setAdapter(mAdapter);
        refreshHeader();
        refreshList();
        // Shows the first tip only on the first visit; later tips come from taps on the help
        // button or the tip image.
        if (SPUtils.getInstance().getBoolean(SP_FIRST_HERE, true)) {
            showTips();
            SPUtils.getInstance().putBoolean(SP_FIRST_HERE, false);
        }
    }

    private void refreshHeader() {
        // dayIndex is zero-based and is shown one-based.
        tvIndex.setText("" + (mItem.dayIndex + 1));
        etTitle.setText(mItem.title);
        etDescription.setText(mItem.description);
        // A day saved as locked with an empty password opens the password dialog instead of
        // showing the lock as on.
        changeLockStatus(mItem.isLocked == 1, mItem.password);
    }

    // 行类型：0 阶段，1 动作，2 添加动作，3 新建阶段
    private void refreshList() {
        // Rows are rebuilt from mItem each time, so every row's indices match the current lists
        // after any insert or delete.
        mRows.clear();
        ItemMakePlanStage sItem;
        ItemMakePlanAction aItem;
        ItemMakePlanDayRow rStage, rAction, rFooter;
        // Example: a stage with 2 actions and a stage with none give stage, action 0, action 1,
        // add (index 2), stage, add (index 0), then the add-stage row: 7 rows.
        for (int i = 0; i < mItem.stages.size(); i++) {
            rStage = new ItemMakePlanDayRow(ItemMakePlanDayRow.TYPE_STAGE);
            sItem = mItem.stages.get(i);
            rStage.stageIndex = i;
            rStage.stageTitle = sItem.title;
            mRows.add(rStage);
            for (int j = 0; j < sItem.actions.size(); j++) {
                rAction = new ItemMakePlanDayRow(ItemMakePlanDayRow.TYPE_ACTION);
                aItem = sItem.actions.get(j);
                rAction.stageIndex = i;
                rAction.stageTitle = sItem.title;
                rAction.actionIndex = j;
                rAction.actionName = aItem.name;
                rAction.actionIcon = aItem.icon;
                rAction.difficulty = aItem.difficulty;
                rAction.repeat = aItem.repeat;
                rAction.number = aItem.number;
                rAction.unit = aItem.unit;
                rAction.restTime = aItem.restTime;
                mRows.add(rAction);
            }
            rFooter = new ItemMakePlanDayRow(ItemMakePlanDayRow.TYPE_ADD_ACTION);
            rFooter.stageIndex = i;
            rFooter.stageTitle = sItem.title;
            // The add row's actionIndex equals the stage's action count, which makes
            // onActivityResult append.
            rFooter.actionIndex = sItem.actions.size();
            mRows.add(rFooter);
        }
        mRows.add(new ItemMakePlanDayRow(ItemMakePlanDayRow.TYPE_ADD_STAGE));
        // The adapter is updated through the handler, on a later turn of the main loop, not inside
        // this call.
        mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
    }

    private void changeLockStatus(boolean isLocked, String password) {
        if (isLocked) {
            // Locking with no password asks for one first; the lock state only changes once the
            // dialog confirms a non-empty password.
            if (password.isEmpty()) {
                showPasswordDialog();
            } else {
                layLockOn.setVisibility(View.VISIBLE);
                layLockOff.setVisibility(View.GONE);
                ivLock.setImageResource(R.drawable.switch_on);
                // The day object holds the lock state, so it travels back with the result from
                // finish.
                mItem.isLocked = 1;
                mItem.password = password;
                tvPassword.setText(password);
            }
        } else {
            // 不用管 password
            layLockOn.setVisibility(View.GONE);
            layLockOff.setVisibility(View.VISIBLE);
            ivLock.setImageResource(R.drawable.switch_off);
            mItem.isLocked = 0;
        }
    }

    private void showPasswordDialog() {
        // The dialog is built once. Its starting text is the password at that moment, and later
        // openings reuse the same dialog.
        if (dialogChangePassword == null) {
            dialogChangePassword = DialogUtils.createEditDialogWithTitle(mActivity, "创建密码", "本密码应用于本计划的所有锁定", "密码", mItem.password, 12,
                    new DialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            EditText etPassword = (EditText) dialogChangePassword.findViewById(R.id.et_dialog);
                            String password = etPassword.getText().toString();
                            // Confirming an empty field turns the lock off; any text turns it on
                            // with that password.
                            if (TextUtils.isEmpty(password)) {
                                changeLockStatus(false, "");
                            } else {
                                changeLockStatus(true, password);
                            }
                            dialogChangePassword.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling leaves the lock off if the day is marked locked but has
                            // no password.
                            if (TextUtils.isEmpty(mItem.password) && mItem.isLocked == 1) {
                                changeLockStatus(false, "");
                            }
                        }
                    });
        }
        dialogChangePassword.show();
    }

    private void showEditStageDialog(boolean isAdd, ItemMakePlanStage stage, int stageIndex) {
        // Built once, and the listener reads mTempStageIndex at confirm time. So each opening must
        // set that index and the fields below before show.
        if (dialogEditStage == null) {
            dialogEditStage = DialogUtils.createEditDialogWithTitle(mActivity, "阶段", "", "阶段名", "", 10, new DialogUtils.OnDialogButtonClickListener() {
                @Override
                public void onConfirm() {
                    // Adding appends the new stage last, so it appears just above the add-stage
                    // row after refreshList.
                    if (mTempStageIndex == -1) {
                        ItemMakePlanStage stage = new ItemMakePlanStage();
                        stage.title = etEditStageDialog.getText().toString();
                        mItem.stages.add(stage);
                    } else {
                        mItem.stages.get(mTempStageIndex).title = etEditStageDialog.getText().toString();
                    }
                    refreshList();
                    dialogEditStage.dismiss();
                }

                @Override
                public void onCancel() {}
            });
            // These views come from the dialog's layout and are kept for the text changes made on
            // each opening.
            tvEditStageDialogTitle = (TextView) dialogEditStage.findViewById(R.id.tv_dialog_title);
            etEditStageDialog = (EditText) dialogEditStage.findViewById(R.id.et_dialog);
        }
        // The stage argument is only read when renaming; adding passes null.
        if (isAdd) {
            mTempStageIndex = -1;
            tvEditStageDialogTitle.setText("添加训练阶段");
            etEditStageDialog.setText("新阶段");
        } else {
            mTempStageIndex = stageIndex;
            tvEditStageDialogTitle.setText("修改阶段名");
            etEditStageDialog.setText(stage.title);
        }
        dialogEditStage.show();
    }

    private void showTips() {
        switch (mTipsStep) {
            case 0:
                ivTips.setVisibility(View.VISIBLE);
                ivTips.setImageResource(R.drawable.tips_make_plan_day_0);
                break;
            case 1:
                ivTips.setImageResource(R.drawable.tips_make_plan_day_1);
                break;
            case 2:
                ivTips.setImageResource(R.drawable.tips_make_plan_day_2);
                break;
            case 3:
                ivTips.setVisibility(View.GONE);
                ivTips.setImageResource(0);
                break;
        }
        // Advances and wraps: after step 3 hides the tips, the next call starts again at image 0.
        mTipsStep = (++mTipsStep) % 4;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.lay_title_help:
            case R.id.iv_make_plan_day_tips:
                showTips();
                break;
            case R.id.lay_make_plan_day_lock_on:
                showPasswordDialog();
                break;
            case R.id.iv_make_plan_day_lock:
                // The switch flips the current state; turning it on still needs a password,
                // through changeLockStatus.
                changeLockStatus(mItem.isLocked == 0, mItem.password);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 从1开始，position 是包含了HeaderView 的
        int itemPosition = position - 1;
        // Header clicks give -1 and are ignored; position 1 maps to row 0.
        if (itemPosition < 0 || itemPosition >= mAdapter.getCount()) {
            return;
        }
        // Kept for onActivityResult, which runs after the child screen returns.
        mTempRow = mAdapter.getItem(itemPosition);
        switch (mTempRow.type) {
            case ItemMakePlanDayRow.TYPE_ACTION:// 进入编辑动作修改细则
                ActivityActionToPlan.redirectToActivityEdit(mActivity,
                                                             mItem.stages.get(mTempRow.stageIndex).actions.get(mTempRow.actionIndex),
                                                             REQUEST_CODE_CHOOSE_ACTION);
                break;
            case ItemMakePlanDayRow.TYPE_STAGE:// 弹窗修改阶段名
                showEditStageDialog(false, mItem.stages.get(mTempRow.stageIndex), mTempRow.stageIndex);
                break;
            case ItemMakePlanDayRow.TYPE_ADD_STAGE:// 弹窗新建阶段
                showEditStageDialog(true, null, 0);
                break;
            case ItemMakePlanDayRow.TYPE_ADD_ACTION:// 进入添加动作列表
                // No action is passed; the chosen one comes back with REQUEST_CODE_CHOOSE_ACTION
                // and is appended to mTempRow's stage.
                ActivityPlanActionList.redirectToActivityCreate(mActivity, REQUEST_CODE_CHOOSE_ACTION);
                break;
        }
    }

    @Override
    public void finish() {
        // Title and description are only read from the fields here, so every way out through
        // finish returns them with RESULT_OK.
        mItem.title = etTitle.getText().toString();
        mItem.description = etDescription.getText().toString();
        Intent intent = new Intent();
        intent.putExtra(INTENT_ITEM, mItem);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void deleteStage(int stageIndex) {
        // Removing a stage also drops its actions; refreshList then renumbers the later stages'
        // rows.
        mItem.stages.remove(stageIndex);
        refreshList();
    }

    @Override
    public void deleteAction(int stageIndex, int actionIndex) {
        // Later actions in the stage move down one index, which refreshList applies to the rows.
        mItem.stages.get(stageIndex).actions.remove(actionIndex);
        refreshList();
    }

    /**
     * Passes the rebuilt row list to the adapter on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    mAdapter.notifyDataSetChanged(mRows);
                    break;
            }
        }
    };
}
