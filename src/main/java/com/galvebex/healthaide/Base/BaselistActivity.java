/*
 * Base activity for a paged list screen, driven by ZpBaseActivity.onCreate calling initData.
 * initData reads the item class from the subclass's type argument, wires the adapter, RecyclerView
 * and refresh layout that the subclass hooks return, and then starts a refresh. Pull-to-refresh
 * and load-more each build fresh base parameters with a "start" offset and pass them to LoadDate.
 * The subclass's request reports back through onSuccess or onError. curPageNumber is shared
 * between the refresh callbacks and onSuccess, and it decides whether a response replaces the list
 * or is appended to it.
 */
package com.galvebex.healthaide.Base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.widget.EmptyView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaselistActivity<T> extends ZpBaseActivity implements VolleyUtils.OnResponseListener {
    protected RequestQueue mQueue;
    /**
     * Set in initData and used by onSuccess to turn each element of the "list" array into a T.
     */
    private Class<T> entityClass; //T.class得到泛型对象
    private ZpAdapter<T> adapter;  //当(T)等于不同的实体，生成不同的adapter
    private HashMap<String, String> paras;
    protected String limit = "10"; //加载条目
    /**
     * Offset sent as "start". At 0, onSuccess replaces the list; at any other value it appends.
     * Load-more steps it by 5 (0, 5, 10, ...). limit is not added to the parameters here.
     */
    protected int curPageNumber = 0;

    @Override
    protected void initData() {
        // 通过反射获得定义Class时声明的父类的范型参数的类型
        entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        adapter = initAdapter();
        // initRecyclerView and initrefreshLayout are called several times, so subclasses must
        // return the same view instance each time.
        ViewUtil.initV_RecyclerView(this, initRecyclerView());
        initrefreshLayout().setHeaderView(new ProgressLayout(this));
        initRecyclerView().setAdapter(adapter);
        initrefreshLayout().setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 0 makes onSuccess treat the coming response as the first page and
                // replace the list rather than append.
                curPageNumber = 0;
                paras = VolleyUtils.getBaseHttpParams();
                paras.put("start", curPageNumber + "");
                LoadDate(paras);
                // The header is closed as soon as LoadDate returns; the data arrives later through
                // onSuccess.
                initrefreshLayout().finishRefreshing();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Moves the offset one step forward, for example from 5 to 10, so the next
                // response is appended.
                curPageNumber += 5;
                paras = VolleyUtils.getBaseHttpParams();
                paras.put("start", curPageNumber + "");
                LoadDate(paras);
                initrefreshLayout().finishLoadmore();
            }
        });
        // Triggers the header refresh, which runs onRefresh and loads the first page.
        initrefreshLayout().startRefresh();
    }

    //加载数据的网络请求
    protected abstract void LoadDate(HashMap<String, String> paras);

    //初始化RecycelerView
    protected abstract RecyclerView initRecyclerView();

    //初始化刷新布局
    protected abstract TwinklingRefreshLayout initrefreshLayout();

    //初始化ZpAdapter
    protected abstract ZpAdapter initAdapter();

    //初始化EmptyView
    protected abstract EmptyView initEmptyView();

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws JSONException when "data" is missing. The exception is printed and
            // handling continues with the parsing below.
            String dataJsonStr = jsonObject.getString("data");
            // An empty or "{}" data field ends handling with a toast. On page 0 the list is
            // cleared and the empty view shown.
            if (dataJsonStr.isEmpty() || "{}".equals(dataJsonStr)) {
                if (curPageNumber == 0) {
                    showFirstPage(new ArrayList<T>());
                }
                ToastUtils.show("暂无数据");
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The envelope's data string must itself be a JSON object with a "list" array; each
        // element is parsed as entityClass.
        BaseClass bc = JSON.parseObject(response, BaseClass.class);
        bc.setObjlist(JSON.parseArray(JSON.parseObject(bc.getData()).getString("list"), entityClass));
        if (curPageNumber == 0) {
            showFirstPage(bc.getObjlist());
        } else {
            adapter.appendList(bc.getObjlist());
        }

    }

    /**
     * Shows the empty view only when d is null or empty, then replaces the adapter's contents with
     * d.
     */
    private void showFirstPage(List<T> d) {
        EmptyView emptyView = initEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility((d == null || d.size() == 0) ? View.VISIBLE : View.GONE);
        }

        adapter.addList(d);
    }

    @Override
    public void onError(VolleyError error) {
        // Only a toast is shown. curPageNumber keeps any step already taken by load-more.
        ToastUtils.show("请求出错");
    }
}
