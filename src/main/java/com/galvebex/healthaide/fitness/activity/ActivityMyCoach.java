/*
 * Shows a coach's personal-center page: a row of header counts and a list of entry tiles, both
 * rebuilt from one parsed response held in mItem. A cached response for the current user is read
 * in onCreate, and the server is asked again in every onResume. Each path parses the text and
 * posts MSG_REFRESH_SUCCESS to mHandler, whose refreshUI replaces all views. A server response
 * that parses is written back to the cache under the same key. A title-bar menu opens a popup
 * whose download entry stores the current time, and the "not downloaded today" tags are checked
 * against that time.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.StringUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.fragment.FragmentMemberList;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemMyCoach;
import com.galvebex.healthaide.fitness.model.ItemMyDirectorHeader;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemSalesRecord;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 个人中心-我的教练
 */
public class ActivityMyCoach extends BaseActivity implements View.OnClickListener {
	private TextView topTagTextView;
	private ImageView ivMenu;
	/**
	 * Created on the first call to showMemberMorePopWindow and reused afterwards; the download
	 * case in onClick can only fire from its content, so it exists by then.
	 */
	private PopupWindow mDownloadCoursePopWindow;
	private LinearLayout lyDownloadCourse;
	private RelativeLayout lyTitleMore;
	/**
	 * Dimming view that is made visible while the popup is open and set to GONE by the popup's
	 * dismiss listener.
	 */
	private View switchMenuViewBg;
	/**
	 * myCoachHeaders用来装载top部分的数据
	 */
	private List<ItemMyDirectorHeader> myCoachHeaders;
	/**
	 * myCoachContents用来装载内容部分的数据
	 */
	private List<ItemMyCoach> myCoachContents;
	/**
	 * Cache key prefix; the current user id is appended, so each user's cached response is stored
	 * and read under its own key.
	 */
	private static final String KEY_MY_COACH = "myCoach";
	private static final int MSG_REFRESH_SUCCESS = 100;
	private static final int MSG_REFRESH_FAIL = 101;
	/**
	 * Latest parsed response from whichever source answered last; refreshUI reads its header and
	 * content lists.
	 */
	private ItemMyCoach mItem;
	private RequestQueue mQueue;
	/**
	 * Holds this activity for use as the Context inside anonymous listeners.
	 */
	private Activity mActivity;
	/**
	 * Extra key shared by redirectToActivity, which writes the title, and initVariable, which
	 * reads it.
	 */
	private static final String INTENT_TITLE = "title";
	private String mTitle;
	private TextView tvTitle;
	/**
	 * 页面主要内容展示
	 */
	private LinearLayout lyMainContent;
	/**
	 * 页面最上面部分
	 */
	private LinearLayout lyTopContent;
	private View backView;

	/**
	 * Both loaders hand their results to this handler, so view updates run in handleMessage;
	 * message codes other than the two refresh codes are ignored.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_REFRESH_SUCCESS:
					refreshUI();
					break;
				case MSG_REFRESH_FAIL:
					ToastUtils.show("获取数据失败，请稍后再试");
					break;
			}
		}
	};

	/**
	 * 跳转到本页面
	 *
	 * @param context 上下文
	 * @param title   页面名称
	 */
	public static void redirectToActivity(Context context, String title) {
		Intent intent = new Intent(context, ActivityMyCoach.class);
		// NEW_TASK allows the caller to pass a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(INTENT_TITLE, title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coach);
		// Order matters: initVariable sets mTitle before bindData reads it, and initView finds the
		// views before initListener attaches click handlers to them.
		initVariable();
		initView();
		initListener();
		bindData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-requests on every resume, so returning from a child screen refreshes counts such as
		// the unread badge.
		getDataFromServer();
	}

	private void initVariable() {
		mActivity = this;
		mQueue = VolleySingleton.getInstance(this).getRequestQueue();
		mTitle = getIntent().getStringExtra(INTENT_TITLE);
	}

	private void initView() {
		backView = findViewById(R.id.lay_title_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		lyMainContent = (LinearLayout) findViewById(R.id.ly_coach_content);
		lyTopContent = (LinearLayout) findViewById(R.id.ly_my_coach_top_content);
		lyTitleMore = (RelativeLayout) findViewById(R.id.ly_title_more);
		switchMenuViewBg = findViewById(R.id.switch_menu_view_bg);
		ivMenu = (ImageView) findViewById(R.id.iv_menu);
		topTagTextView = (TextView) findViewById(R.id.tv_download_course_top_tag);
	}

	private void initListener() {
		backView.setOnClickListener(this);
		lyTitleMore.setOnClickListener(this);
	}

	private void bindData() {
		// Falls back to a fixed title when the extra is missing or empty.
		if (TextUtils.isEmpty(mTitle)) {
			tvTitle.setText("我是教练");
		} else {
			tvTitle.setText(mTitle);
		}

		// 检测今天是否下载过课程表
		long lastTime = SPUtils.getInstance().getLong("last_download_course_date", 0L);

		// The tag is shown unless DateUtils reports the stored download time falls on today (0
		// days away).
		if (DateUtils.daysFromToday(lastTime) != 0) {

			topTagTextView.setVisibility(View.VISIBLE);

		} else {
			topTagTextView.setVisibility(View.INVISIBLE);
		}

		getDataFromCache();
	}

	private void getDataFromCache() {
		// Same key that getDataFromServer writes after a successful parse.
		String key = KEY_MY_COACH + SPUtils.getInstance().getCurrentUserId();

		DBCacheUtils.getData(key, new GetDbData() {
			@Override
			public void getData(String str) {
				// An empty or missing cache entry shows nothing and waits for the server; a parse
				// failure here is only logged and, unlike the server path, shows no toast.
				if (str != null && str.length() > 0) {

					try {
						ItemResponseBase base = ItemResponseBase.parserBaseResponse(str);
						mItem = ItemMyCoach.parserData(base.data);
						mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	private void getDataFromServer() {
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/my-is-coach-list", params,
						new VolleyUtils.OnResponseListener() {
							@Override
							public void onSuccess(String response) {
								try {
									ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
									// Parsing happens before saving, so a response that fails to
									// parse is never cached; the save runs after the message is
									// queued, while refreshUI itself runs later on the handler.
									mItem = ItemMyCoach.parserData(base.data);
									mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
									DBCacheUtils.saveData(KEY_MY_COACH + SPUtils.getInstance().getCurrentUserId(), response);
								} catch (JSONException e) {
									// Parse errors and network errors give the same toast, and the
									// views already shown stay as they were.
									mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
									e.printStackTrace();
								}
							}

							@Override
							public void onError(VolleyError error) {
								mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
							}
						}
		);
	}

	/**
	 * 刷新ui
	 */
	private void refreshUI() {
		// Runs only after mItem has been assigned by a successful parse, and expects both lists in
		// it to be non-null.
		myCoachContents = mItem.myCoachContents;
		myCoachHeaders = mItem.myCoachHeaders;
		// 设置top数据
		int screenWidth;
		// Clearing first keeps repeated refreshes (cache, then server, then every resume) from
		// stacking duplicate rows.
		lyTopContent.removeAllViews();
		View childViewOne = View.inflate(mActivity, R.layout.header_my_director_top_cotent, null);
		LinearLayout lyTopTitleOne = (LinearLayout) childViewOne.findViewById(R.id.ly_the_report_title);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyTopTitleOne.getLayoutParams();
		screenWidth = ScreenUtils.getScreenWidth(mActivity);
		// Width is the screen minus 30dp; e.g. a 1080px screen at density 3 gives 1080 − 90 =
		// 990px.
		layoutParams.width = screenWidth - ScreenUtils.dip2px(mActivity, 30f);
		lyTopTitleOne.setLayoutParams(layoutParams);
		lyTopContent.addView(childViewOne);
		LinearLayout linearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(tempParams);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Header cells go into one horizontal row, each a third of the width computed above (990 /
		// 3 = 330px in the example), so three headers fill the row.
		for (int i = 0; i < myCoachHeaders.size(); i++) {
			View childView = View.inflate(mActivity, R.layout.item_my_director_header_content, null);
			LinearLayout lyAllItemContent = (LinearLayout) childView.findViewById(R.id.ly_top_content_all_item);
			TextView tvContentCount = (TextView) childView.findViewById(R.id.tv_my_director_top_content_count);
			TextView tvContentName = (TextView) childView.findViewById(R.id.tv_my_director_top_content_name);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) lyAllItemContent.getLayoutParams();
			View iv_go_next = childView.findViewById(R.id.iv_go_next);
			// The arrow is hidden because header cells on this page have no click action.
			iv_go_next.setVisibility(View.GONE);
			screenWidth = ScreenUtils.getScreenWidth(mActivity);
			linearParams.width = (screenWidth - ScreenUtils.dip2px(mActivity, 30f)) / 3;
			lyAllItemContent.setLayoutParams(linearParams);
			tvContentCount.setText(String.valueOf(myCoachHeaders.get(i).myDirectorHeaderCount));
			tvContentName.setText(myCoachHeaders.get(i).myDirectorHeaderName);
			linearLayout.addView(childView);
		}

		lyTopContent.addView(linearLayout);

		// 添加内容部分数据
		lyMainContent.removeAllViews();

		for (int i = 0; i < myCoachContents.size(); i++) {
			View childView = View.inflate(mActivity, R.layout.item_my_director_content, null);
			View allContentView = childView.findViewById(R.id.ly_content_all_item);
			ImageView ivContentPicture = (ImageView) childView.findViewById(R.id.iv_my_director_content_item_picture);
			TextView tvContentTitle = (TextView) childView.findViewById(R.id.tv_my_director_content_item_title);
			TextView tvContentDetail = (TextView) childView.findViewById(R.id.tv_my_director_content_item_content);
			TextView tvContentMsgCount = (TextView) childView.findViewById(R.id.tv_my_director_content_item_message_count);
			// Tile values are copied into final locals so that each anonymous listener captures
			// its own tile's data.
			final ItemMyCoach itemMyCoach = myCoachContents.get(i);
			ImageUtils.loadImage(mActivity, itemMyCoach.image, ivContentPicture, R.drawable.default_img, true, null);
			tvContentTitle.setText(itemMyCoach.name);
			tvContentDetail.setText(itemMyCoach.desc);
			final String type = itemMyCoach.type;
			final boolean canAdd = itemMyCoach.canAdd;
			final String link = itemMyCoach.link;
			final String name = itemMyCoach.name;
			allContentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-empty link always wins and opens a web page titled with the tile name;
					// otherwise the type string is matched exactly and case-sensitively, and an
					// unmatched type does nothing.
					if (!StringUtils.isEmpty(link)) {
						ActivityWeb.redirectToActivity(mActivity, link, name);
					} else if (type.equals("CoachTimeTableModels")) {
						ActivitySchedule.redirectToActivity(mActivity);
					} else if (type.equals("LinkModel")) {
						ActivityCoachUseCoachCardTimes.redirectToActivity(mActivity);
					} else if (type.equals("PersonalTrainerSpendRecordModel")) {
						ActivityCoachEliminateCourseRecord.redirectToActivity(mActivity);
					} else if (type.equals("MemberList")) {
						// 学员管理
						ActivityCoachToStudentList.redirectToActivity(mActivity, canAdd);
					} else if (type.equals("MyData")) {
						// 我的资料 个人信息
						ActivityMyCoachToMyData.redirectToActivity(mActivity);
					} else if (type.equals("SyllabusRecordList")) {
						// 套餐下单
						ActivityCoachToOrderGroupCourse.redirectToActivity(mActivity);
					} else if (type.equals("dataquery")) {
						// 销售记录
						ActivityDirectorSalesRecord.redirectToActivity(mActivity, "私教售课记录", ItemSalesRecord.RoleType.COACH);
					} else if (type.equals("potentialCustomers")) {
						// 潜在客户
						ActivityMemberPotential.redirectToActivityByCoach(mActivity, FragmentMemberList.TYPE_PAGE_COACH_TO_POTENTIAL);
					} else if (type.equals("potentialuser")) {
						// 潜在用户
						ActivityCoachToStudentList.redirectToActivityPotential(mActivity, canAdd);
					} else if (type.equals("EmployeeMaintenance")) {
						// 员工维护
						ActivityCoachToEmployee.redirectToActivity(mActivity);
					}
				}
			});

			// Only timetable tiles show an unread badge; it is INVISIBLE, keeping its space, when
			// the count is 0, and concatenation with "" turns the number into text.
			if (type.equals("CoachTimeTableModels")) {
				tvContentMsgCount.setVisibility(itemMyCoach.unReadCount == 0 ? View.INVISIBLE : View.VISIBLE);
				tvContentMsgCount.setText("" + itemMyCoach.unReadCount);
			} else {
				tvContentMsgCount.setVisibility(View.INVISIBLE);
			}
			lyMainContent.addView(childView);
		}

	}

	// Click
	@Override
	public void onClick(View v) {
		// One handler serves the back button, the title-bar menu and the popup's download entry,
		// which is registered in showMemberMorePopWindow.
		switch (v.getId()) {
			case R.id.ly_title_more:
				showMemberMorePopWindow(ivMenu);
				break;
			case R.id.ly_download_course:
				// 记录下载的时间
				SPUtils.getInstance().putLong("last_download_course_date", System.currentTimeMillis());

				String url = "https://app.coach.example/app/vue/classTable";
				ActivityWeb.redirectToActivity(mActivity, url, "课程表下载");

				// Dismissing fires the dismiss listener, which hides the dimming view.
				mDownloadCoursePopWindow.dismiss();
				topTagTextView.setVisibility(View.INVISIBLE);
				break;

			case R.id.lay_title_back:
				// 返回
				this.finish();
				break;
		}
	}

	/**
	 * 显示下载课程弹窗
	 *
	 * @param v 弹窗锚点视图
	 */
	public void showMemberMorePopWindow(View v) {
		View contentView;
		LinearLayout linearParent;
		LinearLayout.LayoutParams linearParams;
		TextView tvDownloadCourseTag;
		LinearLayout lyTriangle;
		// The dimming view is shown before the popup appears; the dismiss listener set below hides
		// it again.
		switchMenuViewBg.setVisibility(View.VISIBLE);
		// The popup is built once and its content view reused; the transparent ColorDrawable
		// background lets a touch outside the popup dismiss it.
		if (mDownloadCoursePopWindow == null) {
			contentView = View.inflate(mActivity, R.layout.pop_window_download_course, null);
			mDownloadCoursePopWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, true);
			mDownloadCoursePopWindow.setBackgroundDrawable(new ColorDrawable(0));
		} else {
			contentView = mDownloadCoursePopWindow.getContentView(); // 得到view
		}

		// 调节popupwindow布局
		linearParent = (LinearLayout) contentView.findViewById(R.id.ly_download_course_pop_window);
		linearParams = (LinearLayout.LayoutParams) linearParent.getLayoutParams();
		// The popup body and its triangle row are both forced to 135dp so the pointer lines up
		// with the box.
		linearParams.width = ScreenUtils.dip2px(mActivity, 135F); // 135
		linearParent.setLayoutParams(linearParams);
		lyTriangle = (LinearLayout) contentView.findViewById(R.id.ly_up_triangle);
		linearParams = (LinearLayout.LayoutParams) lyTriangle.getLayoutParams();
		linearParams.width = ScreenUtils.dip2px(mActivity, 135F); // 135
		lyTriangle.setLayoutParams(linearParams);
		tvDownloadCourseTag = (TextView) contentView.findViewById(R.id.tv_download_course_tag);

		long lastTime = SPUtils.getInstance().getLong(
						"last_download_course_date", 0L);

		// Same today check as bindData, run again on every show so the tag reflects a download
		// made since the page opened.
		if (DateUtils.daysFromToday(lastTime) != 0) {
			tvDownloadCourseTag.setVisibility(View.VISIBLE);
		} else {
			tvDownloadCourseTag.setVisibility(View.INVISIBLE);
		}

		lyDownloadCourse = (LinearLayout) contentView.findViewById(R.id.ly_download_course);
		// Reattached on each show; onClick tells this entry apart by its id.
		lyDownloadCourse.setOnClickListener(this);

		// 设置popupwindow被关闭的时候switchMenuViewBg设置为GONE
		mDownloadCoursePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				switchMenuViewBg.setVisibility(View.GONE);
			}
		});
		mDownloadCoursePopWindow.setAnimationStyle(0);
		// Drops below the anchor, shifted 101dp left and 19dp down; at density 3 that is about
		// −303px and 57px.
		mDownloadCoursePopWindow.showAsDropDown(v, -ScreenUtils.dip2px(mActivity, 101F), ScreenUtils.dip2px(mActivity, 19F));
	}
}
