/*
 * Edits one of three personal values (target steps, height or weight), chosen by the title string
 * passed in the intent. redirectToTargetStepsActivity starts the screen with that title as an
 * extra. initListener compares the title against three fixed strings, shows the matching input row
 * and sets the matching mode flag. Pressing confirm saves the typed text for each set flag into
 * SPUtils under its own key, then closes the screen.
 */
package com.galvebex.healthaide.bluetoothbracelet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;

public class TargetStepsActivity extends BaseActivity implements View.OnClickListener {

	private RequestQueue mQueue;

	private TextView title, sure;
	private EditText number, hight, heavy;

	private LinearLayout layoutNumber, layoutHight, layoutHeavy;

	private RelativeLayout back;
	private String mTitle;

	private static final String TARGET_STATUS = "target_status";

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
	 * activity.
	 */
	public static void redirectToTargetStepsActivity(Context context, String target_status) {
		Intent intent = new Intent(context, TargetStepsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(TARGET_STATUS, target_status);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.target_step_activity);

		initVriable();
		initView();
		initListener();
	}

	private void initVriable() {
		mQueue = VolleySingleton.getInstance(this).getRequestQueue();

		Intent intent = getIntent();
		// The extra is the title text itself. A null or unmatched value leaves every input row
		// hidden and no mode flag set.
		mTitle = intent.getStringExtra(TARGET_STATUS);

	}

	private void initView() {
		back = (RelativeLayout) findViewById(R.id.ry_title_back);
		title = (TextView) findViewById(R.id.tv_title);
		sure = (TextView) findViewById(R.id.tv_target_step_sure);

		number = (EditText) findViewById(R.id.et_target_step_number);
		hight = (EditText) findViewById(R.id.et_target_step_hight);
		heavy = (EditText) findViewById(R.id.et_target_step_heavy);

		layoutNumber = (LinearLayout) findViewById(R.id.layout_target_step_number);
		layoutHight = (LinearLayout) findViewById(R.id.layout_target_step_hight);
		layoutHeavy = (LinearLayout) findViewById(R.id.layout_target_step_heavy);
	}

	/**
	 * Each flag is 0 or 1. initListener sets at most one of them, so each visit saves at most one
	 * value.
	 */
	private int stepsMode, heightMode, weightMode;

	private void initListener() {
		back.setOnClickListener(this);
		sure.setOnClickListener(this);


		title.setText(mTitle);
		// The mode is chosen by title text rather than by an id, so a caller must pass exactly one
		// of these three strings for an input row to appear.
		if ("目标步数".equals(mTitle)) {
			layoutNumber.setVisibility(View.VISIBLE);
			stepsMode = 1;
		} else if ("身高".equals(mTitle)) {
			layoutHight.setVisibility(View.VISIBLE);
			heightMode = 1;
		} else if ("体重".equals(mTitle)) {
			layoutHeavy.setVisibility(View.VISIBLE);
			weightMode = 1;
		}
	}

	@Override
	public void onClick(View v) {

		if (v == back) {
			finish();
		}

		if (v == sure) {

			if (stepsMode == 1) {
				// An empty field is shown as 0 and saved as "0". Any other text is stored exactly
				// as typed, with no number parsing.
				String string = String.valueOf(number.getText());
				if (string == null || string.isEmpty()) {
					ToastUtils.show("" + 0);
					string = "0";
				}
				ToastUtils.show("" + string);
				SPUtils.getInstance().putString("target_steps", string);
				// The flag is cleared once its value is saved, so the same value is not written
				// again.
				stepsMode = 0;
			}

			if (heightMode == 1) {
				String string = String.valueOf(hight.getText());
				if (string == null || string.isEmpty()) {
					ToastUtils.show("" + 0);
					string = "0";
				}

				ToastUtils.show("" + string);
				SPUtils.getInstance().putString("person_hight", string);
				heightMode = 0;
			}

			if (weightMode == 1) {
				String string = String.valueOf(heavy.getText());
				if (string == null || string.isEmpty()) {
					ToastUtils.show("" + 0);
					string = "0";
				}
				ToastUtils.show("" + string);
				SPUtils.getInstance().putString("person_heavy", string);
				weightMode = 0;
			}
			// Confirm closes the screen whether or not any value was saved.
			finish();
		}
	}
}
