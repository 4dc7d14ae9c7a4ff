/*
 * A ListView that keeps a footer row at its bottom and asks a listener for the next page when
 * scrolling stops with that footer in view. The footer shows a spinner while more may come, a
 * no-more text after a short page, and a retry text after onLoadError. Callers report each result
 * through setResultSize, which updates the footer and the full flag, and call onLoadComplete so
 * that another load can start.
 */
package com.galvebex.healthaide.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.widget.circularprogressview.CircularProgressView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public static final int REFRESH = 0;
    public static final int LOAD = 1;
    private LayoutInflater inflater;
    private View footer;
    private OnLoadListener onLoadListener;
    private boolean isLoading;//标识当前是不是正在加载更多
    private int loadCount = 0;//表示加载次数
    private boolean loadEnable = true; //用来设置是否可以加载，true表示可以加载，false表示不能加载
    private int startY;
    private int pageSize = 10;

    /**
     * Set by setResultSize when a page came back short or empty; while it is true, scrolling to
     * the footer starts no further load.
     */
    private boolean isLoadFull;

    private TextView tv_foot_nodata;
    private TextView tv_foot_error;
    private CircularProgressView cpvLoading;

    public LoadMoreListView(Context pContext) {
        super(pContext);
        initView(pContext);
    }


    public LoadMoreListView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        initView(pContext);
    }

    public LoadMoreListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        initView(pContext);
    }

    public void setOnLoadListener(OnLoadListener pOnLoadListener) {
        loadEnable = true;
        onLoadListener = pOnLoadListener;
    }

    public boolean isLoadEnable() {
        return loadEnable;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
        if (!loadEnable) {
            // Turning loading off also detaches the footer, so no spinner or text stays below the
            // list.
            removeFooterView(footer);
        }
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    private void initView(Context pContext) {
        inflater = LayoutInflater.from(pContext);
        footer = (RelativeLayout) inflater.inflate(R.layout.view_listview_footer, null);
        cpvLoading = (CircularProgressView) footer.findViewById(R.id.cpv_footer_loading);
        cpvLoading.setColor(Color.parseColor("#dbdbdb"));
        cpvLoading.setCapRound(true);
        tv_foot_nodata = (TextView) footer.findViewById(R.id.tv_footer_no_more);
        tv_foot_error = (TextView) footer.findViewById(R.id.tv_footer_error);
        cpvLoading.setVisibility(VISIBLE);
        cpvLoading.startAnimation();
        tv_foot_nodata.setVisibility(GONE);
        tv_foot_error.setVisibility(GONE);
        cpvLoading.setVisibility(VISIBLE);
        // Tapping the retry text asks the listener for the page again and switches the footer back
        // to the spinner.
        tv_foot_error.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadListener.onLoad();
                cpvLoading.setVisibility(VISIBLE);
                tv_foot_nodata.setVisibility(GONE);
                tv_foot_error.setVisibility(GONE);
            }
        });
        // The list registers itself as its own scroll listener, and loads are started from
        // onScrollStateChanged.
        addFooterView(footer);
        setOnScrollListener(this);
    }

    /**
     * 滚动到底部加载更多数据
     */
    public void onLoad() {
        if (onLoadListener != null) {
            onLoadListener.onLoad();
        }//实现更新数据
    }

    public void onLoadComplete() {
        isLoading = false;
    }

    public void onLoadError() {
        cpvLoading.setVisibility(View.GONE);
        tv_foot_nodata.setVisibility(View.GONE);
        tv_foot_error.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!loadEnable) {
            return;
        }
        // A load starts only when scrolling has just stopped, no load is pending, the footer is
        // the last visible row and the last page was not short. Any exception thrown by this check
        // is swallowed, and no load starts.
        try {
            // 停止滚动且底部footer可见时加载更多
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoading && view.getLastVisiblePosition() == view.getPositionForView(footer) && !isLoadFull) {
                onLoad();
                loadCount++;
                isLoading = true;//标识当前正在加载
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.e("onScrollStateChanged", "loadEnable" + loadEnable);

    }

    public void setResultSize(int resultSize) {
        // resultSize is the item count of the last request. Zero or a short page marks the list
        // full and shows the no-more text. Exactly pageSize keeps the spinner for another load. A
        // negative count or one above pageSize changes nothing.
        if (resultSize == 0) {
            //返回为空
            isLoadFull = true;
            cpvLoading.setVisibility(View.GONE);
            tv_foot_nodata.setVisibility(View.VISIBLE);
        } else if (resultSize > 0 && resultSize < pageSize) {
            //结果没有满一页
            isLoadFull = true;
            cpvLoading.setVisibility(View.GONE);
            tv_foot_nodata.setVisibility(View.VISIBLE);
            // Example with pageSize 10: a first page of 4 items plus the footer gives an adapter
            // count of 5, and 5 - 1 = 4 is below 10, so the footer is removed because the whole
            // list is shorter than one page.
            if (getAdapter().getCount() - getFooterViewsCount() < pageSize) {
                setLoadEnable(false);
            }
        } else if (resultSize == pageSize) {
            isLoadFull = false;
            cpvLoading.setVisibility(View.VISIBLE);
            tv_foot_nodata.setVisibility(View.GONE);
        }
    }

    public interface OnLoadListener {
        public void onLoad();

        public void onLoadAgain();
    }

}
