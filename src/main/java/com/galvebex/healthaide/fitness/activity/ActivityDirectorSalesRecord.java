/*
 * Shows an employee sales-record pager whose tabs and data depend on the RoleType passed in.
 * Before the pager is built, staff lists are fetched in a chain, and each response is cached under
 * club id, list key and user id. DIRECTOR loads codes 100, 101 and 102 in turn, RECEPTIONISTS
 * loads only 101, MEMBERSHIP only 102, and COACH needs no list and builds the pager at once.
 * mAdapterPager stays null until its role's chain ends, so tab clicks before then are ignored. A
 * network error shows the empty page, and tapping it restarts the chain for the role.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterDirectorSalesRecordPager;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemSalesRecord.RoleType;

import java.util.HashMap;

import org.json.JSONException;

/***
 * 查看员工销售记录
 */
public class ActivityDirectorSalesRecord extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private static final String INTENT_TITLE = "intent_title";//界面标题
    private static final String INTENT_ROLE_TYPE = "intent_role_type";//界面员工角色类别

    private View backView;//返回按钮
    private View emptyPage;//空页面
    private TextView tvLoadingStatus;//空页面加载状态
    private TextView tvTitle;//界面标题
    private TextView[] tvSalesRecordTags;//销售记录子标签
    private ViewPager vpSalesRecord;//销售记录展示ViewPager控件
    private LinearLayout lyMainTag;//主标签栏

    private String mTitle;//界面标题
    private FragmentManager mFragmentManager;//管理器
    private AdapterDirectorSalesRecordPager mAdapterPager;//页面适配器
    private RoleType mRoleType;//员工角色类别
    private RequestQueue mQueue;

    /**
     * 启动当前的Activity
     *
     * @param context
     * @param title    界面标题
     * @param roleType 视图的角色类别
     */
    public static void redirectToActivity(Context context, String title, RoleType roleType) {
        Intent in = new Intent(context, ActivityDirectorSalesRecord.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra(INTENT_TITLE, title);
        // RoleType is passed as a Serializable extra and read back in initVariable with
        // getSerializableExtra.
        in.putExtra(INTENT_ROLE_TYPE, roleType);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_director_sales_record);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mTitle = getIntent().getStringExtra(INTENT_TITLE);//获取界面标题
        // The array size and every switch on the role depend on this value; if the extra is
        // missing it is null, and switching on a null enum throws.
        mRoleType = (RoleType) getIntent().getSerializableExtra(INTENT_ROLE_TYPE);//获取界面员工角色类别
        tvSalesRecordTags = new TextView[mRoleType == RoleType.DIRECTOR ? 4 : 3]; //管理员显示4个子标签，其余显示3个子标签
        mFragmentManager = getSupportFragmentManager();
    }

    private void initView() {
        backView = findViewById(R.id.lay_title_back);
        emptyPage = findViewById(R.id.lay_empty_page);
        tvLoadingStatus = (TextView) findViewById(R.id.tv_load_status);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        vpSalesRecord = (ViewPager) findViewById(R.id.vp_sales_record);
        lyMainTag = (LinearLayout) findViewById(R.id.ly_sales_record_main_tag);

        // The tab array index follows the visible order. MEMBERSHIP puts the time, times and
        // saving cards at 0 to 2. DIRECTOR adds the personal card at 1 and moves times and saving
        // to 2 and 3. COACH and RECEPTIONISTS hide the whole tab bar and leave the array entries
        // null.
        switch (mRoleType) {
            case MEMBERSHIP://会籍类别
                findViewById(R.id.tv_sales_record_personal_card).setVisibility(View.GONE);//隐藏"私教销售"的子标签
                tvSalesRecordTags[0] = (TextView) findViewById(R.id.tv_sales_record_time_card);
                tvSalesRecordTags[1] = (TextView) findViewById(R.id.tv_sales_record_times_card);
                tvSalesRecordTags[2] = (TextView) findViewById(R.id.tv_sales_record_saving_card);
                tvSalesRecordTags[0].setSelected(true);
                break;
            case DIRECTOR://管理类别
                tvSalesRecordTags[0] = (TextView) findViewById(R.id.tv_sales_record_time_card);
                tvSalesRecordTags[1] = (TextView) findViewById(R.id.tv_sales_record_personal_card);
                tvSalesRecordTags[2] = (TextView) findViewById(R.id.tv_sales_record_times_card);
                tvSalesRecordTags[3] = (TextView) findViewById(R.id.tv_sales_record_saving_card);
                tvSalesRecordTags[0].setSelected(true);
                break;
            case COACH://私教
                lyMainTag.setVisibility(View.GONE);//隐藏主标签
                break;
            case RECEPTIONISTS://前台
                lyMainTag.setVisibility(View.GONE);//隐藏主标签
                break;
        }
    }

    private void initListener() {
        backView.setOnClickListener(this);
        emptyPage.setOnClickListener(this);

        // Only the two roles that filled the array get tab listeners; for the others every entry
        // is null.
        if (mRoleType == RoleType.DIRECTOR || mRoleType == RoleType.MEMBERSHIP) {
            //会籍类别或者管理类别都是有Tag子标签的
            for (TextView tag : tvSalesRecordTags) {
                tag.setOnClickListener(this);
            }
        }
    }

    private void bindData() {
        tvTitle.setText(mTitle);
        switch (mRoleType) {
            case DIRECTOR://经理
                // Director needs all three lists, so the chain starts at 100; the other roles
                // start straight at their own list.
                loadAllSubTagDataFromServer(100);
                break;
            case MEMBERSHIP://会籍
                loadAllSubTagDataFromServer(102);
                break;
            case COACH://私教
                // Coach needs no staff list, so the pager is built at once with no request.
                emptyPage.setVisibility(View.GONE);
                mAdapterPager = new AdapterDirectorSalesRecordPager(mFragmentManager, vpSalesRecord, mActivity, mRoleType);
                break;
            case RECEPTIONISTS://前台
                loadAllSubTagDataFromServer(101);
                break;
        }
    }

    /**
     * 加载全部员工的列表数据
     */
    private void loadAllSubTagDataFromServer(final int loadDataType) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        String serverUrl = null;

        // 100 is the coach list. 101 and 102 share one path and differ only by the type parameter,
        // 0 for receptionists and 1 for membership.
        switch (loadDataType) {
            case 100:
                serverUrl = "club/coache/getCoachList";
                break;
            case 101:
                serverUrl = "club/coache/getSpecialList";
                params.put("type", String.valueOf(0));
                break;
            case 102:
                serverUrl = "club/coache/getSpecialList";
                params.put("type", String.valueOf(1));
                break;
        }
        serverUrl = Constant.ROOT_URL + serverUrl;
        VolleyUtils.post(mQueue, serverUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    //解析所有的数据
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(result);
                    // With any cn other than 0, the chain stops here and the pager is not built.
                    if (itemResponseBase.cn == 0) {
                        if (loadDataType == 100) {
                            // The next request is started before this response is cached; the save
                            // does not wait for it.
                            loadAllSubTagDataFromServer(101);//加载前台列表数据
                            DBCacheUtils.saveData(SPUtils.getInstance().getCurrentClubId() + KEY_ALL_COACH_SAVE_IN_CACHE + SPUtils.getInstance().getCurrentUserId(), result);
                        } else if (loadDataType == 101) {
                            // Receptionists need only this list, so their chain ends here; a
                            // director goes on to the membership list.
                            if (mRoleType == RoleType.RECEPTIONISTS) {//当前只有前台的人员
                                emptyPage.setVisibility(View.GONE);
                                mAdapterPager = new AdapterDirectorSalesRecordPager(mFragmentManager, vpSalesRecord, mActivity, mRoleType);
                            } else {
                                loadAllSubTagDataFromServer(102);//加载会籍列表数据
                            }
                            // The type 0 (receptionist) list is stored under
                            // KEY_ALL_RECEPTIONISTS_SAVE_IN_CACHE and the type 1 (membership) list
                            // under KEY_ALL_MEMBER_SAVE_IN_CACHE.
                            DBCacheUtils.saveData(SPUtils.getInstance().getCurrentClubId() + KEY_ALL_RECEPTIONISTS_SAVE_IN_CACHE + SPUtils.getInstance().getCurrentUserId(), result);
                        } else if (loadDataType == 102) {
                            // 102 is the last link for both DIRECTOR and MEMBERSHIP, so the pager
                            // is built here.
                            emptyPage.setVisibility(View.GONE);
                            mAdapterPager = new AdapterDirectorSalesRecordPager(mFragmentManager, vpSalesRecord, mActivity, mRoleType);
                            DBCacheUtils.saveData(SPUtils.getInstance().getCurrentClubId() + KEY_ALL_MEMBER_SAVE_IN_CACHE + SPUtils.getInstance().getCurrentUserId(), result);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Any failed link shows the retry page. Tapping it restarts from the first list
                // for the role, not from the failed one.
                emptyPage.setVisibility(View.VISIBLE);
                tvLoadingStatus.setText("加载数据失败，点击重试");
            }
        });
    }

    /**
     * Each key is joined between the club id and the user id, so cached staff lists are kept per
     * club and per user.
     */
    private static final String KEY_ALL_COACH_SAVE_IN_CACHE = "key_all_coach_save_in_cache";
    private static final String KEY_ALL_RECEPTIONISTS_SAVE_IN_CACHE = "key_all_receptionists_save_in_cache";
    private static final String KEY_ALL_MEMBER_SAVE_IN_CACHE = "key_all_member_save_in_cache";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.lay_empty_page:
                // COACH has no branch here, since it never loads a list.
                tvLoadingStatus.setText("数据正在加载...");
                if (mRoleType == RoleType.DIRECTOR) {//经理
                    loadAllSubTagDataFromServer(100);
                } else if (mRoleType == RoleType.MEMBERSHIP) {//会籍
                    loadAllSubTagDataFromServer(102);
                } else if (mRoleType == RoleType.RECEPTIONISTS) {//前台
                    loadAllSubTagDataFromServer(101);
                }
                break;
            case R.id.tv_sales_record_time_card://时长卡
                // Tab clicks are ignored until the load chain has built the pager.
                if (mAdapterPager == null) return;

                if (mRoleType == RoleType.MEMBERSHIP) {//会籍类别
                    mAdapterPager.setCurrentPage(0);
                } else {
                    mAdapterPager.setCurrentPage(0);
                }
                break;
            case R.id.tv_sales_record_personal_card://私教卡
                if (mAdapterPager == null) return;
                mAdapterPager.setCurrentPage(1);
                break;
            case R.id.tv_sales_record_times_card://次数卡
                if (mAdapterPager == null) return;
                // The times card is page 1 when the personal tab is hidden (MEMBERSHIP) and page 2
                // for DIRECTOR. The saving card below follows the same shift, to page 2 or 3.
                mAdapterPager.setCurrentPage(mRoleType == RoleType.MEMBERSHIP ? 1 : 2);//会籍类别
                break;
            case R.id.tv_sales_record_saving_card://储值卡
                if (mAdapterPager == null) return;
                if (mRoleType == RoleType.MEMBERSHIP) {//会籍类别
                    mAdapterPager.setCurrentPage(2);
                } else {
                    mAdapterPager.setCurrentPage(3);
                }
                break;
        }
    }

    /**
     * 当前选中的标签切换到第几个
     *
     * @param currentTagIndex
     */
    public void updateCurrentTagView(int currentTagIndex) {
        for (int i = 0; i < tvSalesRecordTags.length; i++) {
            tvSalesRecordTags[i].setSelected(currentTagIndex == i);
        }
    }
}
