/*
 * Shows a refreshable list of people for today on top of BaselistActivity. initView finds the
 * title bar, refresh layout, list and empty view, sets the empty view's text and image, and
 * creates the adapter. The init* hooks then return those fields to the base class. LoadDate posts
 * the given parameter map to the getTodayPersent path, with the activity passed to
 * VolleyUtils.post.
 */
package com.galvebex.healthaide.newfitness.getmore.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvebex.healthaide.Base.BaselistActivity;
import com.galvebex.healthaide.Base.ZpAdapter;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.newfitness.getmore.adapter.TodayPeopleGetMoreAdapter;
import com.galvebex.healthaide.newfitness.getmore.modle.TodayPeople;
import com.galvebex.healthaide.widget.EmptyView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.HashMap;

public class ToadyPeopleGetMoreActivity extends BaselistActivity<TodayPeople> {

    private TextView title;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyView mEmptyView;
    private RelativeLayout back;
    /**
     * Created once in initView and handed out by initAdapter.
     */
    private TodayPeopleGetMoreAdapter todayPeopleGetMoreAdapter;
    private TextView tv;

    @Override
    protected void initView() {
        back = (RelativeLayout) fd(R.id.lay_title_back);
        title = (TextView) fd(R.id.tv_title);
        title.setText(R.string.today_people_get_more);
        refreshLayout = (TwinklingRefreshLayout) fd(R.id.super_push_refresh);
        recyclerView = (RecyclerView) fd(R.id.super_push_recyclerview);
        mEmptyView = (EmptyView) fd(R.id.empty_view);
        // Text and image shown when the list has no items.
        mEmptyView.setEmptyText(getString(R.string.today_person_no_data));
        mEmptyView.setImageRes(R.mipmap.ic_launcher);

        // Since initAdapter returns this field, initView must run before the base class asks for
        // the adapter, or it receives null.
        todayPeopleGetMoreAdapter = new TodayPeopleGetMoreAdapter();
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected TwinklingRefreshLayout initrefreshLayout() {
        return refreshLayout;
    }

    @Override
    protected RecyclerView initRecyclerView() {
        return recyclerView;
    }

    @Override
    protected EmptyView initEmptyView() {
        return mEmptyView;
    }

    @Override
    protected ZpAdapter initAdapter() {
        return todayPeopleGetMoreAdapter;
    }

    @Override
    protected void LoadDate(HashMap<String, String> stringHashMap) {
        // The map is passed through unchanged, and the path is appended to Constant.ROOT_URL.
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/getTodayPersent",stringHashMap,this);
    }

    @Override
    protected int getLayoutid() {
        // Same layout as the personal training screen, which is why each screen sets its own
        // title.
        return R.layout.activity_today_people_get_more;
    }
}
