/*
 * Lists the students who booked one group course session and lets the coach cancel a booking from
 * a long-press context menu. The course id from the intent drives a single server fetch, whose
 * parsed list reaches the adapter through mHandler. A cancel posts the booking's order id and
 * removes the row once the server confirms. It then sets RESULT_OK with the remaining count so the
 * calling screen can update its row. Tapping a student opens that student's detail screen.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterGroupCourseStudentList;
import com.galvebex.healthaide.fitness.model.ItemGroupCourseStudentInfo;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ActivityCoachToGroupCourseStudentList extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String INTENT_COURSE_ID = "intent_course_id";
    private static final String INTENT_COURSE_DATE = "intent_course_date";
    private static final String INTENT_COACH_ID = "intent_coach_id";

    private TextView tvOrderedPersonCount;
    private TextView tvTitle;
    private TextView tvLoadingStatus;

    private View emptyPage;
    private ListView lvStudentList;

    private Activity mActivity;

    private RequestQueue mQueue;

    private int mCourseId;
    private String mCourseDate;
    private int mCoachId;

    /**
     * Replaced by the parsed list on a successful fetch; after a cancel the count is read from the
     * adapter, not from this list.
     */
    private List<ItemGroupCourseStudentInfo> mItems;

    private AdapterGroupCourseStudentList mAdapter;

    private final int MSG_REFRESH_SUCCESS = 100;
    private final int MSG_REFRESH_FAIL = 101;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_REFRESH_SUCCESS:
                    mAdapter.notifyDataSetChange(mItems);
                    // Shows the count of booked students, for example 已约5人 for five rows.
                    tvOrderedPersonCount.setText("已约" + mItems.size() + "人");

                    checkIsEmptyPage();
                    break;
                case MSG_REFRESH_FAIL:
                    ToastUtils.show("获取数据失败，请稍后再试");
                    break;
            }
        }
    };

    public static void redirectToActivity(Context context,
                                          int courseId, String courseDate, int coachId, int requestCode) {
        Intent intent = new Intent(context, ActivityCoachToGroupCourseStudentList.class);
        intent.putExtra(INTENT_COURSE_ID, courseId);
        intent.putExtra(INTENT_COURSE_DATE, courseDate);
        intent.putExtra(INTENT_COACH_ID, coachId);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_to_group_course_student_list);

        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        mCourseId = getIntent().getIntExtra(INTENT_COURSE_ID, 0);
        mCourseDate = getIntent().getStringExtra(INTENT_COURSE_DATE);
        mCoachId = getIntent().getIntExtra(INTENT_COACH_ID, 0);

        mItems = new ArrayList<>();
        mAdapter = new AdapterGroupCourseStudentList(mActivity);
    }

    private void initView() {
        tvOrderedPersonCount = (TextView) findViewById(R.id.tv_ordered_person_count);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        lvStudentList = (ListView) findViewById(R.id.lv_group_course_student_list);
        emptyPage = findViewById(R.id.lay_empty_page);
        tvLoadingStatus = (TextView) findViewById(R.id.tv_loading_status);
    }

    private void initListener() {
        findViewById(R.id.lay_title_back).setOnClickListener(this);
        lvStudentList.setOnItemClickListener(this);
        // Registering the activity as the context-menu listener makes a long press on a row call
        // onCreateContextMenu.
        lvStudentList.setOnCreateContextMenuListener(this);
    }

    private void bindData() {
        lvStudentList.setAdapter(mAdapter);

        tvTitle.setText(mCourseDate);

        getDataFromServer();
    }

    private void getDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();

        params.put("id", String.valueOf(mCourseId));

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/getSubscribeList", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);

                    // A cn of 0 marks success; any other value, or a parse error, ends in the
                    // failure toast.
                    if (base.cn == 0) {
                        mItems = ItemGroupCourseStudentInfo.parserGroupStudentInfoData(base.data);

                        mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
            }
        });
    }

    private void cancelCourseOrder(int orderId, final int selectedPosition) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The item is captured by reference when the cancel starts, so the row can still be found
        // by identity when the reply comes back.
        final ItemGroupCourseStudentInfo cancelledItem = mAdapter.getItem(selectedPosition);

        params.put("id", String.valueOf(orderId));
        // The coach id is left out when it is 0.
        if (mCoachId != 0) params.put("coachId", String.valueOf(mCoachId));

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/cancelSubscribe", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);

                    if (base.cn == 0) {
                        // selectedPosition is the row chosen when the menu opened. That row's
                        // item is looked up again and removed once the server confirms.
                        int position = indexOfItem(cancelledItem);
                        if (position >= 0) mAdapter.removeItem(position);
                        // The count and empty state are recomputed from the adapter after the
                        // removal.
                        tvOrderedPersonCount.setText("已约" + mAdapter.getCount() + "人");
                        checkIsEmptyPage();

                        ToastUtils.show(base.message);

                        Intent intent = new Intent();
                        // Five bookings with one cancelled give orderCount 4; each later
                        // successful cancel overwrites the result with the newer count.
                        intent.putExtra("orderCount",mAdapter.getCount());
                        setResult(RESULT_OK,intent);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ToastUtils.show("取消预约失败");
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("取消预约失败");
            }
        });
    }

    private int indexOfItem(ItemGroupCourseStudentInfo item) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Compares by reference, not equals, and returns -1 when no row holds that exact
            // object.
            if (mAdapter.getItem(i) == item) return i;
        }
        return -1;
    }

    private void checkIsEmptyPage() {
        if (mAdapter.getCount() == 0) {
            emptyPage.setVisibility(View.VISIBLE);
            lvStudentList.setVisibility(View.GONE);
        } else {
            emptyPage.setVisibility(View.GONE);
            lvStudentList.setVisibility(View.VISIBLE);
        }

        // The empty page shows 暂无人预约 when no one has booked.
        tvLoadingStatus.setText(mAdapter.getCount() == 0 ? "暂无人预约" : "数据加载中...");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The item id 0 given here is the case that onContextItemSelected matches to start a
        // cancel.
        menu.add(0, 0, 0, "取消预约");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // This ListView has no header rows, so the menu position is the adapter position itself.
        int selectedPosition = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;

        switch (item.getItemId()) {
            case 0:
                ItemGroupCourseStudentInfo selectedItem = mAdapter.getItem(selectedPosition);
                cancelCourseOrder(selectedItem.orderId, selectedPosition);
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The student id is passed on to the detail screen along with a second argument of 0.
        ItemGroupCourseStudentInfo selectedItem = mAdapter.getItem(position);
        ActivityCoachToStudentDetail.redirectToActivity(mActivity, selectedItem.studentId, 0);
    }
}
