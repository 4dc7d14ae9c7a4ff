/*
 * Edits one action entry of a training plan, either creating it from a chosen action or changing
 * an existing entry, and returns the result to the caller. The intent type chooses the mode in
 * initVariable: create wraps the passed action in a new plan entry with defaults, and edit takes
 * the passed plan entry as it is. Tapping the action row opens ActivityPlanActionList to pick a
 * different action, and its result arrives in onActivityResult. Done runs saveAction, which copies
 * the picked action's identity into the entry, reads the counts from the fields and finishes with
 * RESULT_OK and the entry under INTENT_ITEM.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.mine.adapter.AdapterSpinnerActionUnit;
import com.galvebex.healthaide.mine.model.ItemAction;
import com.galvebex.healthaide.mine.model.ItemMakePlanAction;

public class ActivityActionToPlan extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Extra keys. INTENT_ITEM carries an ItemAction when creating, an ItemMakePlanAction when
     * editing, and the saved entry in the returned result.
     */
    private static final String INTENT_TYPE = "INTENT_TYPE";
    private static final String INTENT_ITEM = "INTENT_ITEM";
    private static final int REQUEST_CODE_CHOOSE_ACTION = 3001;
    private static final int TYPE_CREATE = 0;
    private static final int TYPE_EDIT = 1;
    /**
     * Mode read from the intent; it defaults to TYPE_CREATE when the extra is missing.
     */
    private int mType;
    private Activity mActivity;
    /**
     * Action chosen for this entry. In edit mode it stays null until the user picks one, and
     * saveAction copies its fields only when it is set.
     */
    private ItemAction mAction;
    private ItemMakePlanAction mPlanAction;
    private View layBack;
    private View layDone;
    private View layAction;
    private TextView tvTitle;
    private EditText etAction;
    private EditText etRepeat;
    private EditText etNumber;
    private EditText etRestTime;
    private EditText etDescription;
    private Spinner spUnit;

    /**
     * 添加动作
     */
    public static void redirectToActivityCreate(Activity activity, ItemAction action, int requestCode) {
        // The caller's requestCode is passed on, so the caller must check that same code in its
        // own onActivityResult to read the saved entry.
        Intent intent = new Intent(activity, ActivityActionToPlan.class);
        intent.putExtra(INTENT_TYPE, TYPE_CREATE);
        intent.putExtra(INTENT_ITEM, action);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 编辑动作
     */
    public static void redirectToActivityEdit(Activity activity, ItemMakePlanAction action, int requestCode) {
        // Same request-code contract as create, but the extra carries the existing plan entry.
        Intent intent = new Intent(activity, ActivityActionToPlan.class);
        intent.putExtra(INTENT_TYPE, TYPE_EDIT);
        intent.putExtra(INTENT_ITEM, action);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A picked action replaces mAction and refills the name and description fields; the
        // entry's id and other fields change only later, in saveAction.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_ACTION) {
                ItemAction action = (ItemAction) data.getSerializableExtra(INTENT_ITEM);

                if (action != null) {
                    mAction = action;

                    etAction.setText(action.name);
                    etDescription.setText(mAction.description);
                }
            }
        } else {
            // Backing out of the picker in create mode closes this screen too. No result is set,
            // so the caller sees RESULT_CANCELED.
            if (mType == TYPE_CREATE && requestCode == REQUEST_CODE_CHOOSE_ACTION) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_to_plan);

        // initVariable must run first, because bindData reads mPlanAction and uses the views found
        // in initView.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mType = getIntent().getIntExtra(INTENT_TYPE, TYPE_CREATE);

        if (mType == TYPE_CREATE) {
            mAction = (ItemAction) getIntent().getSerializableExtra(INTENT_ITEM);

            mPlanAction = new ItemMakePlanAction();

            // Defaults for a new entry are number 1, repeat 1 and rest time 30, and bindData shows
            // them in the fields.
            mPlanAction.number = 1;
            mPlanAction.repeat = 1;
            mPlanAction.restTime = 30;
        } else if (mType == TYPE_EDIT) {
            mPlanAction = (ItemMakePlanAction) getIntent().getSerializableExtra(INTENT_ITEM);
        }
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        layDone = findViewById(R.id.lay_title_done);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        layAction = findViewById(R.id.lay_action_to_plan_action);
        etAction = (EditText) findViewById(R.id.et_action_to_plan_action);
        etRepeat = (EditText) findViewById(R.id.et_action_to_plan_repeat);
        etNumber = (EditText) findViewById(R.id.et_action_to_plan_number);
        etRestTime = (EditText) findViewById(R.id.et_action_to_plan_rest_time);
        etDescription = (EditText) findViewById(R.id.et_action_to_plan_description);
        spUnit = (Spinner) findViewById(R.id.sp_action_to_plan_unit);

        // adapter
        new AdapterSpinnerActionUnit(mActivity, spUnit);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        layDone.setOnClickListener(this);
        layAction.setOnClickListener(this);
        etAction.setOnClickListener(this);
        spUnit.setOnItemSelectedListener(this);
    }

    private void bindData() {
        etAction.setText(mPlanAction.name);
        etDescription.setText(mPlanAction.description);

        // Restores the unit as a spinner position; onItemSelected writes the position back into
        // the same field.
        spUnit.setSelection(mPlanAction.unit);

        etNumber.setText("" + mPlanAction.number);
        etRepeat.setText("" + mPlanAction.repeat);
        etRestTime.setText("" + mPlanAction.restTime);

        // In create mode the entry's empty name and description are overwritten with the passed
        // action's.
        if (mType == TYPE_CREATE) {
            tvTitle.setText("添加动作");

            etAction.setText(mAction.name);
            etDescription.setText(mAction.description);
        } else if (mType == TYPE_EDIT) {
            tvTitle.setText("编辑动作");
        }
    }

    private void saveAction() {
        // Saving is refused only when no action has been picked and the entry has no id. In edit
        // mode the existing id lets it through with its old action fields.
        if (mAction == null) {
            if (mPlanAction.id == 0) {
                ToastUtils.show("请选择一个动作");
                return;
            }
        } else {
            mPlanAction.name = mAction.name;
            mPlanAction.id = mAction.id;
            mPlanAction.description = mAction.description;
            mPlanAction.difficulty = mAction.difficulty;
            mPlanAction.icon = mAction.icon;
            mPlanAction.type = mAction.type;
        }

        // Empty or below 1 becomes 1: for example "0" saves number 1 and "5" saves 5. Repeat
        // follows the same rule.
        if (etNumber.getText().toString().isEmpty()) {
            mPlanAction.number = 1;
        } else {
            int number = Integer.parseInt(etNumber.getText().toString());
            if (number < 1) {
                number = 1;
            }

            mPlanAction.number = number;
        }

        if (etRepeat.getText().toString().isEmpty()) {
            mPlanAction.repeat = 1;
        } else {
            int repeat = Integer.parseInt(etRepeat.getText().toString());
            if (repeat < 1) {
                repeat = 1;
            }

            mPlanAction.repeat = repeat;
        }

        // Rest time differs: empty saves 0 rather than the create default of 30, and no lower
        // bound is applied.
        if (etRestTime.getText().toString().isEmpty()) {
            mPlanAction.restTime = 0;
        } else {
            int restTime = Integer.parseInt(etRestTime.getText().toString());

            mPlanAction.restTime = restTime;
        }

        // Read from the field last, so the user's edits override the description copied from
        // mAction above.
        mPlanAction.description = etDescription.getText().toString();

        Intent data = new Intent();
        data.putExtra(INTENT_ITEM, mPlanAction);

        setResult(RESULT_OK, data);

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;

            case R.id.lay_title_done:
                saveAction();
                break;

            // Both the action field and its row open the picker with this screen's own request
            // code.
            case R.id.et_action_to_plan_action:
            case R.id.lay_action_to_plan_action:
                ActivityPlanActionList.redirectToActivityEdit(ActivityActionToPlan.this,
                        REQUEST_CODE_CHOOSE_ACTION);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the spinner's selected position as the unit index.
        mPlanAction.unit = spUnit.getSelectedItemPosition();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
