/*
 * Shows a seven-page weekly course table in a ViewPager, with a row of seven day labels and a
 * sliding underline cursor beneath them. onCreate runs initVariable, initView, initListener and
 * bindData in that order: listeners attach to views that initView finds, and
 * initLineChangeAnimation sets offset and bmpW before the page-change listener reads them.
 * Choosing a page, by swiping or by tapping a day label, moves the cursor and recolours the
 * labels. The bell button opens CourseRemindActivity with request code 315. When that screen
 * returns result 315, every page fragment is refreshed and the bell icon shows the reminder switch
 * state.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.ActivitiesContainer;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.adapter.AdapterCourseTablePager;
import com.galvebex.healthaide.club.fragment.FragmentCourseTablePager;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.SPUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 课程表
 */
public class ActivityCourseTable extends BaseActivity implements View.OnClickListener {

	private View ryBack;
	private TextView tvTitle;
	private View ryRight;
	private ImageView ivRight;
	private ViewPager pager;
	private FragmentManager mFragmentManager;
	private AdapterCourseTablePager pagerAdapter;
	private ImageView cursor;			// 周线动画图片
	private int offset = 0;				// 动画图片偏移量
	private int currIndex = 0;			// 当前页卡编号
	private int bmpW;					// 动画图片宽度
	/**
	 * Day label ids in page order, so index i in this array, in listTextViews and in the pager all
	 * refer to the same day.
	 */
	private int[] mLineViews = { R.id.day1,R.id.day2,R.id.day3,R.id.day4,R.id.day5,R.id.day6,R.id.day7 };
	private List<TextView> listTextViews;
	/**
	 * Title from the launching Intent; when it is empty, the last saved title is shown instead.
	 */
	private String title;
	/**
	 * Page index passed as a string extra; when present it overrides the page chosen for today.
	 */
	private String mWeekIndex;
	/**
	 * SPUtils key holding the last non-empty title, so later launches without a title reuse it.
	 */
	public static final String KEY_COURSE_TITLE = "courseTitle";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CourseRemindActivity finishes with result code 315 on both of its exit paths, so this
		// runs after the reminder screen closes.
		if (resultCode == 315){
			// Ask every page fragment held by the adapter to reload.
			for (FragmentCourseTablePager tablePager : pagerAdapter.mList) {
				tablePager.notifyData();
			}
			// true = 打开提醒
			if (data.getBooleanExtra("isRemind",true)){
				ivRight.setImageResource(R.drawable.tixing2);
			}else {
				ivRight.setImageResource(R.drawable.tixing1);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_table);

		initVariable();
		initView();
		initListener();
		bindData();
	}

	/**
	 * Reads the Intent extras and creates the adapter; bindData later attaches this adapter and
	 * reads title and mWeekIndex.
	 */
	private void initVariable() {
		listTextViews = new ArrayList<TextView>();
		mFragmentManager = getSupportFragmentManager();
		pagerAdapter = new AdapterCourseTablePager(mFragmentManager);
		title = getIntent().getStringExtra("title");
		mWeekIndex = getIntent().getStringExtra("index");
	}

	private void initView() {
		tvTitle = (TextView)findViewById(R.id.tv_title);
		ryBack = findViewById(R.id.lay_title_back);
		ryRight = findViewById(R.id.lay_title_right);
		ivRight = (ImageView) findViewById(R.id.iv_title_right);
		ryRight.setVisibility(View.VISIBLE);

		pager = (ViewPager) findViewById(R.id.course_table_pager);

		// Labels are collected in mLineViews order so list position j matches pager page j, which
		// onPageChanged and ClickLineListener rely on.
		for (int i : mLineViews) {
			listTextViews.add((TextView)findViewById(i));
		}
		initLineChangeAnimation();
	}

	private void initListener() {
		ryBack.setOnClickListener(this);
		ryRight.setOnClickListener(this);
		pager.setOnPageChangeListener(new CoursePageChangeListener());
		// Each label gets its own listener holding its index, so tapping label i jumps to page i.
		for (int i = 0; i < listTextViews.size(); i++) {
			listTextViews.get(i).setOnClickListener(new ClickLineListener(i));
		}
	}

	private void bindData() {
		// Finish any other course-table screen still on the app's activity stack, leaving this
		// instance as the only one.
		for (Activity act : ActivitiesContainer.getInstance().getActivityStack()) {
			if (act instanceof ActivityCourseTable && act != this) {
				act.finish();
			}
		}
		// A limit of seven keeps all seven pages attached, so each fragment stays alive to be
		// refreshed by onActivityResult.
		pager.setOffscreenPageLimit(7);
		pager.setAdapter(pagerAdapter);
		// Open on the page DateUtils.getWeekOfDate gives for today; this is set before the extra
		// index is applied, so that index wins when present.
		pager.setCurrentItem(DateUtils.getWeekOfDate(new Date()));
		// A non-empty title is shown and saved; otherwise the saved title is shown, or 课程表 when
		// nothing is saved.
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
			SPUtils.getInstance().putString(KEY_COURSE_TITLE, title);
		} else {
			tvTitle.setText(SPUtils.getInstance().getString(KEY_COURSE_TITLE, "课程表"));
		}
		if (!TextUtils.isEmpty(mWeekIndex)) {
			pager.setCurrentItem(Integer.parseInt(mWeekIndex));
		}
	}

	/**
	 * 初始化线条动画，滑动动画
	 */
	private void initLineChangeAnimation() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;									// 获取分辨率宽度
		cursor = (ImageView) findViewById(R.id.cursor);
		// The cursor is one seventh of the screen wide, e.g. 1080 px gives (int)154.28 = 154 px.
		bmpW = (int)(screenW/7.0);										// 线条的平均宽度
		// The height of 5 is in pixels.
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(bmpW, 5);
		cursor.setLayoutParams(para);
		// For the same width, both terms are the floor of screenW/7, e.g. 154 - 154, so offset
		// comes out 0 and the cursor starts at the left edge.
		offset = (screenW/7-bmpW)/2;									// 偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);									// 设置动画初始位置
	}

	/**
	 * Binds one day label to the page index captured when it was created.
	 */
	public class ClickLineListener implements View.OnClickListener {
		private int index = 0;

		public ClickLineListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(index);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lay_title_back:
				finish();
				break;
			case R.id.lay_title_right:
				// 提醒设置
				Intent ie = new Intent(this, CourseRemindActivity.class);
				startActivityForResult(ie, 315);
				break;
			default:
				break;
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class CoursePageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between neighbouring cursor slots: two margins plus one width, e.g. 0*2 + 154 =
		 * 154 px. It is computed when the listener is created, so initLineChangeAnimation must run
		 * first.
		 */
		int one = offset * 2 +bmpW;// 页卡2偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Moves the cursor from the previous slot to the new one, e.g. from page 1 to page 3
			// at 154 px per slot goes from x=154 to x=462. currIndex is updated next, so the
			// following move starts from here.
			Animation animation = new TranslateAnimation(one*currIndex, one*position, 0, 0);
			currIndex = position;
			// Keeps the cursor at its end position instead of snapping back to where it started.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);

			onPageChanged(position);
		}
	}

	/**
	 * Shows label i in blue and all other labels in grey; an i outside 0..6 turns every label
	 * grey.
	 */
	public void onPageChanged(int i)
	{
		for (int j = 0; j < listTextViews.size(); j++) {
			if (i == j) {
				listTextViews.get(j).setTextColor(getResources().getColor(R.color.titlblue));
			} else {
				listTextViews.get(j).setTextColor(getResources().getColor(R.color.txt_tab_gray));
			}
		}
	}
}
