/*
 * Lets the user define a custom exercise action (name, difficulty, body part, equipment,
 * description) plus a frame sequence recorded by a separate recorder activity, which is replayed
 * here as a looping preview. Saving runs as a chain of messages on the main-thread handler: fetch
 * a policy and signature from the app server, upload the recorded frames one at a time with those
 * values, collect each returned image URL into the item, then post the item to the server and hand
 * it back to the caller. A progress dialog tracks the uploads, and dismissing it mid-save sets a
 * cancel flag that the next step in the chain checks and clears. The preview is driven by a Timer
 * that ticks every 20 ms, is created in play() and is torn down in onPause().
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.common.widget.circularprogressview.CircularProgressView;
import com.galvebex.healthaide.mine.adapter.AdapterSpinnerActionBodyPart;
import com.galvebex.healthaide.mine.adapter.AdapterSpinnerPlanDifficulty;
import com.galvebex.healthaide.mine.model.ItemAction;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 制定动作
 */
public class ActivityMakeAction extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener
        , DialogInterface.OnDismissListener {

	/**
	 * Extra key under which the saved ItemAction is returned to the calling activity in the result
	 * intent.
	 */
	private static final String INTENT_ITEM = "INTENT_ITEM";
	// 录像请求码
	private static final int REQUEST_CODE_RECORDE = 1001;
	// 上传单张图片
	private static final int MSG_UPLOAD_SINGLE_IMAGE = 1003;
	// 上传出错
	private static final int MSG_UPLOAD_FAIL = 1004;
	// 保存动作到服务器
	private static final int MSG_SAVE_ACTION_TO_SERVICE = 1005;
	// 保存动作到服务器失败
	private static final int MSG_SAVE_ACTION_TO_SERVICE_FAIL = 1006;
	// 取消保存
	private static final int MSG_CANCEL_SAVE = 1007;
	// 部位名称
	private final String[] partNames = {"背部", "胸部", "肩部", "手臂", "臀部", "腿部", "腹部"};
	// item
	private ItemAction mItem;
	private View layBack;
	private View layDone;
	private ImageView ivVideo;
	private ImageView ivRecording;
	private ImageView ivReRecording;
	// 动作名称
	private EditText etName;
	// 训练强度
	private Spinner spDifficulty;
	// 训练部位
	private Spinner spBodyPart;
	// 器材
	private EditText etEquitment;
	// 动作描述
	private EditText etDescription;

	// 录制的图片路径
	private ArrayList<String> mRecordedImagePaths;
	// 当前图片索引
	private int mCurrentImageIndex = 0;
	// Volley队列
	private RequestQueue mQueue;
	// 上传时对话框
	private Dialog dialogProgress;
	// 显示上传进度的控件
	private CircularProgressView cpvUpload;
	// 显示上传进度的控件
	private TextView tvUploadProgress;
	// 是否正在播放
	private boolean mIsPlaying;
	// 定时器
	private Timer mTimer;
	// 定时器任务
	class TaskPlay extends TimerTask {

		/**
		 * Runs on the Timer's background thread, so all view and list access is posted to the UI
		 * thread.
		 */
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 无图片则停止播放
					if (mRecordedImagePaths.size() == 0) {
						mIsPlaying = false;
						switchPlayStatus();
						mTimer.cancel();
					}
					// The tick is 20 ms, but a frame is shown only once the clock passes the next
					// 100 ms slot (minus 5 ms of slack), giving about 10 frames per second.
					// Because the slot advances by exactly 100 rather than being reset to now,
					// late ticks do not add drift: starting at t0, frames appear just after t0+95,
					// t0+195 and so on. Setting mIsPlaying to false above also keeps the modulo
					// below from dividing by a zero size.
					if (mIsPlaying && System.currentTimeMillis() > (mCorrectPlayTime + 100 - 5)) {
						ivVideo.setImageURI(Uri.parse(mRecordedImagePaths.get(mCurrentImageIndex)));
						// Wraps to the first frame after the last, so with 3 frames the index runs
						// 0, 1, 2, 0 and the preview loops.
						mCurrentImageIndex = (mCurrentImageIndex + 1) % mRecordedImagePaths.size();
						mCorrectPlayTime += 100;
					}
				}
			});
		}
	}
	// 正确的播放时间
	private long mCorrectPlayTime = 0;
	// 正在取消保存动作
	private boolean mIsCanceling;
	// Handler
	private Handler mHandler = new Handler() {
		// Every message is handled on the main thread, so the upload chain advances one step at a
		// time and UI updates need no extra posting.
		@Override
		public void handleMessage(Message msg) {
			int progress;
			switch (msg.what) {
				// 上传单张图片
				case MSG_UPLOAD_SINGLE_IMAGE:
					// Percentage of frames already uploaded, less one, clamped at zero. With 4
					// frames, arg1 0 gives -1 and is shown as 0%, while arg1 2 gives 200/4-1 =
					// 49%. It is updated before the upload of frame arg1 starts.
					progress = msg.arg1 * 100 / mRecordedImagePaths.size() - 1;
					if (progress < 0) {
						progress = 0;
					}
					tvUploadProgress.setText(progress + "%");
					cpvUpload.setProgress(progress);
					uploadSingleImage(msg.arg1);
					break;
				// 上传出错
				case MSG_UPLOAD_FAIL:
					mIsCanceling = false;
					dialogProgress.dismiss();
					layDone.setEnabled(true);
					ToastUtils.show(msg.obj == null ? "保存计划至服务器失败，请稍后再试"
							: "保存计划至服务器失败，请稍后再试。错误信息：" + (String) msg.obj);
					break;
				// 保存动作至服务器
				case MSG_SAVE_ACTION_TO_SERVICE:
					// saveActionToService can throw, for example when no frame was uploaded and
					// images.get(0) fails. Any such exception is turned into the save-failed
					// message.
					try {
						saveActionToService();
					} catch (Exception e) {
						sendEmptyMessage(MSG_SAVE_ACTION_TO_SERVICE_FAIL);
						e.printStackTrace();
					}
					break;
				// 保存至服务器失败
				case MSG_SAVE_ACTION_TO_SERVICE_FAIL:
					dialogProgress.dismiss();
					ToastUtils.show("保存动作至服务器失败，请稍后再试");
					layDone.setEnabled(true);
					break;
				// 取消保存
				case MSG_CANCEL_SAVE:
					// Only sets the flag. The in-flight request still finishes, and the next
					// uploadSingleImage or saveActionToService call sees the flag, stops the chain
					// and clears it.
					ToastUtils.show("取消上传");
					layDone.setEnabled(true);
					mIsCanceling = true;
					break;
			}
		}
	};
	// 当前Activity
	private Activity mActivity;

	/**
	 * Starts this screen for a result. On a successful save it returns RESULT_OK with the item
	 * under INTENT_ITEM.
	 */
	public static void redirectToActivity(Activity context, int code) {
		context.startActivityForResult(new Intent(context, ActivityMakeAction.class), code);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_RECORDE) {// 录制完成
				// The recorder returns a frame count and a path prefix. Frame i is named with its
				// index zero-padded to four digits, so i=7 becomes prefix + "0007.jpg". Earlier
				// paths are cleared first, so a re-recording replaces the old frames.
				int imageCount = data.getIntExtra("INTENT_IMAGE_COUNT", 0);
				String imagePathBase = data.getStringExtra("INTENT_IMAGE_PATH_BASE");
				String fileName="";
				mRecordedImagePaths.clear();
				for (int i = 0; i < imageCount; i++) {
					fileName = i + "";
					// 4位有效数字
					while (fileName.length() < 4) {
						fileName = "0" + fileName;
					}
					mRecordedImagePaths.add(imagePathBase + fileName + ".jpg");
				}
				// Playback itself starts in onResume, which Android calls after onActivityResult
				// when this screen returns to the foreground.
				mIsPlaying = true;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_action);
		initVariable();
		initView();
		initListener();
		bindData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		switchPlayStatus();

	}

	/**
	 * 初始化变量值
	 */
	private void initVariable() {
		mActivity = this;
		// Shared Volley queue, used for both the credential request and the final save. Frame
		// uploads go through VolleyUtils.uploadSingleFile instead.
		mQueue = VolleySingleton.getInstance(this).getRequestQueue();
		// A new item starts with id left at its default, so the save request sends that id, and
		// the difficulty and part are filled in by the spinner selection callbacks.
		mItem = new ItemAction();
		mRecordedImagePaths = new ArrayList<>();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		layBack = findViewById(R.id.lay_title_back);
		layDone = findViewById(R.id.lay_title_done);
		ivVideo = (ImageView) findViewById(R.id.iv_make_action_video);
		ivRecording = (ImageView) findViewById(R.id.iv_make_action_recording);
		ivReRecording = (ImageView) findViewById(R.id.iv_make_action_rerecording);
		etName = (EditText) findViewById(R.id.et_make_action_name);
		spDifficulty = (Spinner) findViewById(R.id.sp_make_action_difficulty);
		spBodyPart = (Spinner) findViewById(R.id.sp_make_action_body_part);
		etEquitment = (EditText) findViewById(R.id.et_make_action_equipment);
		etDescription = (EditText) findViewById(R.id.et_make_action_description);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// 强度适配器
		AdapterSpinnerPlanDifficulty adapterSpinnerPlanDifficulty = new AdapterSpinnerPlanDifficulty(mActivity, spDifficulty);
		spDifficulty.setAdapter(adapterSpinnerPlanDifficulty);
		// 部位适配器
		AdapterSpinnerActionBodyPart adapterSpinnerActionBodyPart = new AdapterSpinnerActionBodyPart(mActivity, spBodyPart, partNames);
		spBodyPart.setAdapter(adapterSpinnerActionBodyPart);

		spDifficulty.setOnItemSelectedListener(this);
		spBodyPart.setOnItemSelectedListener(this);

		layBack.setOnClickListener(this);
		layDone.setOnClickListener(this);
		ivRecording.setOnClickListener(this);
		ivReRecording.setOnClickListener(this);
	}

	/**
	 * 开始播放或停止播放
	 */
	private void switchPlayStatus() {
		// Called from onResume and when playback stops. The record and re-record buttons swap
		// visibility, and only the playing state starts the timer.
		if (mIsPlaying) {
			ivReRecording.setVisibility(View.VISIBLE);
			ivRecording.setVisibility(View.GONE);
			play();
		} else {
			ivReRecording.setVisibility(View.GONE);
			ivRecording.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 播放录像
	 */
	private void play() {
		// 从第一张图片开始播放
		mCurrentImageIndex = 0;
		// 播放起始时间
		mCorrectPlayTime = System.currentTimeMillis();
		// Only one timer is created. A repeat call just restarts from frame 0 at the current time.
		// onPause cancels the timer and sets it to null, so the next resume makes a fresh one.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TaskPlay(), 0, 20);
		}
	}

	/**
	 * 保存动作
	 */
	private void saveAction() {
		if (etName.getText().toString().trim().isEmpty()) {
			ToastUtils.show("动作名不能为空");
			return;
		}
		mItem.name = etName.getText().toString().trim();
		// Checked after the name so the empty-name message takes priority, although mItem.name is
		// already assigned at this point.
		if (mRecordedImagePaths.size() == 0) {
			ToastUtils.show("请拍摄动作视频");
			return;
		}
		// Disabling the button blocks a second submission. onDismiss also reads this state to tell
		// whether a save is in progress.
		layDone.setEnabled(false);
		mItem.weapon = etEquitment.getText().toString().trim();
		mItem.description = etDescription.getText().toString().trim();
		// 清空图片
		mItem.images.clear();
		// The dialog and its progress views are created once and reused on later saves. This
		// activity is its dismiss listener.
		if (dialogProgress == null) {
			dialogProgress = DialogUtils.createProgressDialog(mActivity, "上传视频中", this);
			cpvUpload = (CircularProgressView) dialogProgress.findViewById(R.id.cpv_loading);
			tvUploadProgress = (TextView) dialogProgress.findViewById(R.id.tv_dialog_progress);
		}
		cpvUpload.setProgress(0);
		tvUploadProgress.setText("0%");
		dialogProgress.show();
		uploadImage();
	}

	/**
	 * 上传所有动作图片
	 */
	private void uploadImage() {
		// 准备参数
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		Calendar c = Calendar.getInstance();
		// Server-side storage path template built from today's date. Calendar.MONTH is zero-based,
		// so a date in March yields ".../2/...".
		params.put("path", "custom/motion/" + c.get(Calendar.YEAR) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/{filename}_{random}{.suffix}");
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "welcome/upyun-file", params, new VolleyUtils.OnResponseListener() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A cn of 0 means success. The returned policy and signature are kept in
					// fields for every frame upload, and the chain starts at index 0. Otherwise
					// the server's message is shown in the failure toast.
					if (jsonObject.getInt("cn") == 0) {
						// 服务器给出的校验信息
						mUpyunPolicy = jsonObject.getJSONObject("data").getString("policy");
						mUpyunSignature = jsonObject.getJSONObject("data").getString("signature");
						Message msgSingleImage = Message.obtain();
						msgSingleImage.what = MSG_UPLOAD_SINGLE_IMAGE;
						msgSingleImage.arg1 = 0;
						mHandler.sendMessage(msgSingleImage);
					} else {
						Message msg = Message.obtain();
						msg.what = MSG_UPLOAD_FAIL;
						msg.obj = jsonObject.getString("message");
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				mHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
			}
		});
	}

	// 又拍云参数
	private String mUpyunPolicy;
	private String mUpyunSignature;

	/**
	 * 上传图片到又拍云
	 *
	 * @param index 单图索引
	 */
	private void uploadSingleImage(final int index) {

		// Clearing the flag here lets a later save start normally. No further message is sent, so
		// the chain simply ends.
		if (mIsCanceling) {
			mIsCanceling = false;
			return;// 取消上传，终止递归
		}

		if (index < mRecordedImagePaths.size()) {
			String imagePath = mRecordedImagePaths.get(index);
			// A missing file is skipped rather than failing the save. Its URL is simply absent
			// from the item.
			if (imagePath == null || !new File(imagePath).exists()) {
				// 无文件路径，递归上传下一个文件
				Message msgSingleImage = Message.obtain();
				msgSingleImage.what = MSG_UPLOAD_SINGLE_IMAGE;
				msgSingleImage.arg1 = index + 1;
				mHandler.sendMessage(msgSingleImage);
			} else {
				// 开始上传单个文件
				// 准备参数
				HashMap<String, String> params = new HashMap<>();
				params.put("policy", mUpyunPolicy);
				params.put("signature", mUpyunSignature);

				VolleyUtils.uploadSingleFile(imagePath, params, Constant.UPLOAD_URL + "fitone", new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							VolleyUtils.logLongInfo(responseInfo.result);
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// A code of 200 means the frame was stored. Its relative url is turned
							// into a full URL, appended in upload order, and the next index is
							// queued.
							if (jsonObject.getInt("code") == 200) {
								// 拼接图片访问地址
								String url = "http://images.example/" + jsonObject.getString("url");
								mItem.images.add(url);
								Message msgSingleImage = Message.obtain();
								msgSingleImage.what = MSG_UPLOAD_SINGLE_IMAGE;
								msgSingleImage.arg1 = index + 1;
								mHandler.sendMessage(msgSingleImage);
							} else {
								Message msg = Message.obtain();
								msg.what = MSG_UPLOAD_FAIL;
								msg.obj = jsonObject.getString("message");
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							mHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
							e.printStackTrace();
						}
					}

				});
			}
		} else {
			// Past the last index, meaning every frame was tried, so the item itself is saved.
			mHandler.sendEmptyMessage(MSG_SAVE_ACTION_TO_SERVICE);
		}
	}

	/**
	 * 保存动作至服务器
	 */
	private void saveActionToService() throws Exception {
		if (mIsCanceling) {
			mIsCanceling = false;
			return;// 取消保存
		}
		// 请求参数
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("type", "1");
		params.put("id", mItem.id + "");
		params.put("title", mItem.name + "");
		// The first uploaded frame doubles as the cover, so at least one successful upload is
		// required here.
		params.put("cover", mItem.images.get(0) + "");
		params.put("difficulty", mItem.difficulty + "");
		params.put("part", mItem.part + "");
		params.put("weapon", mItem.weapon + "");
		params.put("explain", mItem.description + "");
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < mItem.images.size(); i++) {
			jsonArray.put(mItem.images.get(i));
		}
		// All frame URLs are sent as a single JSON array string, such as ["u1","u2"].
		params.put("images", jsonArray.toString());
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "customplan/add-edit-motion", params, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("cn") == 0) {
						mItem.id = jsonObject.getJSONObject("data").getInt("updateTime");
						mItem.updateTime = jsonObject.getJSONObject("data").getInt("updateTime");
						ToastUtils.show("保存成功");
						Intent intent = new Intent();
						intent.putExtra(INTENT_ITEM, mItem);
						setResult(RESULT_OK, intent);
						// Re-enabling the button before dismissing means onDismiss sees no save in
						// progress and sends no cancel message.
						layDone.setEnabled(true);
						dialogProgress.dismiss();
						finish();
					} else {
						mHandler.sendEmptyMessage(MSG_SAVE_ACTION_TO_SERVICE_FAIL);
					}
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(MSG_SAVE_ACTION_TO_SERVICE_FAIL);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				mHandler.sendEmptyMessage(MSG_SAVE_ACTION_TO_SERVICE_FAIL);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lay_title_back:// 返回
				finish();
				break;
			case R.id.lay_title_done:// 动作完成
				saveAction();
				break;
			case R.id.iv_make_action_recording:// 开始录像
			case R.id.iv_make_action_rerecording:// 重拍
				// Both buttons open the recorder, and its result replaces the current frames in
				// onActivityResult.
				ActivityMakeActionRecorder.redirectToActivity(this, REQUEST_CODE_RECORDE);
				break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == spDifficulty) {
			// Spinner positions are zero-based, while stored difficulty starts at 1, so the first
			// entry becomes 1.
			mItem.difficulty = position + 1;
		} else if (parent == spBodyPart) {
			// The adapter is built from the same partNames array, so the position indexes the
			// matching name.
			mItem.part = partNames[position];
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	protected void onPause() {
		// Stops the preview while the screen is hidden. Setting it to null lets play() create a
		// new timer on resume, since a cancelled Timer cannot be rescheduled.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onPause();
	}

	/**
	 * 对话框取消时终止上传，递归
	 *
	 * @param dialog
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// A disabled done button means a save is running, so closing the dialog is treated as a
		// cancel request.
		if (!layDone.isEnabled()) {
			mHandler.sendEmptyMessage(MSG_CANCEL_SAVE);
		}
	}

	private void bindData() {

	}
}
