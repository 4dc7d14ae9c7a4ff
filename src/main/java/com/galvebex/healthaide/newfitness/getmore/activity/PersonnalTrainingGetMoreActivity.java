/*
 * Shows a refreshable list of personal training entries on top of BaselistActivity. initView finds
 * the title bar, refresh layout, list and empty view, and the init* hooks hand those same fields
 * to the base class. Because the hooks return fields set in initView, they yield null if the base
 * class calls them before initView has run. LoadDate posts the parameter map it is given to the
 * getPersonInfo path and passes the activity itself to VolleyUtils.post.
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
import com.galvebex.healthaide.newfitness.getmore.adapter.PersonnalTrainingGetMoreAdapter;
import com.galvebex.healthaide.newfitness.getmore.modle.PersonnalTraining;
import com.galvebex.healthaide.widget.EmptyView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.HashMap;

public class PersonnalTrainingGetMoreActivity extends BaselistActivity<PersonnalTraining> {

    private TextView title;
    private RelativeLayout back;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyView mEmptyView;

    @Override
    protected void initView() {
        back = (RelativeLayout) fd(R.id.lay_title_back);
        title = (TextView) fd(R.id.tv_title);
        // The title is set in code because this screen uses the same layout as the today-people
        // screen.
        title.setText(R.string.personnal_training_get_more);
        refreshLayout = (TwinklingRefreshLayout) fd(R.id.super_push_refresh);
        recyclerView = (RecyclerView) fd(R.id.super_push_recyclerview);
        mEmptyView = (EmptyView) fd(R.id.empty_view);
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
        // A new adapter is built on each call, so the base class should call this once and keep
        // the result.
        return new PersonnalTrainingGetMoreAdapter();
    }

    @Override
    protected void LoadDate(HashMap<String, String> stringHashMap) {
        // The relative path is appended to Constant.ROOT_URL. The map is passed through unchanged.
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/getPersonInfo",stringHashMap,this);
    }

    @Override
    protected int getLayoutid() {
        return R.layout.activity_today_people_get_more;
    }
}
