package com.galvebex.healthaide.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.widget.circularprogressview.CircularProgressView;

/**
 * ListView 的分页 footer：加载中 / 没有更多 / 加载失败（点击重试）。
 * The ListView twin of widget/recyvlerview/AdapterFooterRecyclerView: same statuses and listener.
 * Load more starts by itself when the last rows come into view; a scroll listener set by the
 * caller still gets every event.
 */
public class FooterListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadMoreListener mOnLoadMoreListener; // 上拉加载更多监听
    private SwipeRefreshLayout mSwipeRefreshLayout; // 下拉刷新时不加载更多，可为 null
    private OnScrollListener mOnScrollListener; // 调用方自己的滚动监听

    private int mPageSize; // 每页条数
    private int mPreloadCount; // 距底部还剩多少行时开始加载

    private View viewFooter; // footer 布局
    private CircularProgressView cpvLoading; // 加载动画
    private TextView tvLoadNoMore; // 没有更多
    private TextView tvLoadMoreError; // 加载更多错误

    private FooterStatus mCurrentStatus = FooterStatus.GONE; // 当前 footer 状态
    private boolean mHasMore = true; // 是否还有更多
    private boolean mFooterAdded; // 分页 footer 是否已加上

    public FooterListView(Context context) {
        super(context);
        initFooter(context);
    }

    public FooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public FooterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFooter(context);
    }

    private void initFooter(Context context) {
        viewFooter = View.inflate(context, R.layout.view_listview_footer, null);
        cpvLoading = (CircularProgressView) viewFooter.findViewById(R.id.cpv_footer_loading);
        tvLoadNoMore = (TextView) viewFooter.findViewById(R.id.tv_footer_no_more);
        tvLoadMoreError = (TextView) viewFooter.findViewById(R.id.tv_footer_error);
        viewFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLoadMoreListener != null) {
                    mOnLoadMoreListener.onClickFooter(mCurrentStatus);
                }
            }
        });
        refreshFooterView();
        super.setOnScrollListener(this);
    }

    /**
     * @param pageSize     每页条数；列表不足一页时没有更多也不显示提示
     * @param preloadCount 距底部还剩几行时开始加载更多
     * @param listener     加载更多监听
     * @param swipe        下拉刷新控件，正在刷新时不加载更多；可为 null
     */
    public void initVariable(int pageSize, int preloadCount, OnLoadMoreListener listener, SwipeRefreshLayout swipe) {
        mPageSize = pageSize;
        mPreloadCount = preloadCount;
        mOnLoadMoreListener = listener;
        mSwipeRefreshLayout = swipe;
    }

    /**
     * 分页 footer 在设置 adapter 时才加上，排在调用方自己加的 footer 之后：调用方的 footer 位置等于数据行数。
     * Not selectable, so taps reach the footer's own click listener, not onItemClick.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!mFooterAdded) {
            addFooterView(viewFooter, null, false);
            mFooterAdded = true;
        }
        super.setAdapter(adapter);
    }

    /**
     * 是否还有更多数据；没有更多时，列表满一页才显示"没有更多"
     */
    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        if (!hasMore && getRealCount() >= mPageSize) {
            showFooter(FooterStatus.NO_MORE);
        } else {
            showFooter(FooterStatus.GONE);
        }
    }

    /**
     * 设置 Footer 错误；之后只在点击 footer 后重新加载
     */
    public void setLoadError() {
        mHasMore = false;
        showFooter(FooterStatus.ERROR);
    }

    /**
     * 设置 Footer Loading，并开始加载更多
     */
    public void setFooterLoading() {
        if (mCurrentStatus != FooterStatus.LOADING) {
            showFooter(FooterStatus.LOADING);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (mOnLoadMoreListener == null || !mHasMore || mCurrentStatus != FooterStatus.GONE || getRealCount() == 0) {
            return;
        }
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            return;
        }
        // totalItemCount holds headers and the footer; the footer is the last row.
        if (firstVisibleItem + visibleItemCount >= totalItemCount - mPreloadCount) {
            showFooter(FooterStatus.LOADING);
        }
    }

    /**
     * 列表中的数据行数（不含 header 和 footer）
     */
    private int getRealCount() {
        if (getAdapter() == null) {
            return 0;
        }
        return getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    private void showFooter(FooterStatus footerStatus) {
        mCurrentStatus = footerStatus;
        refreshFooterView();
        if (footerStatus == FooterStatus.LOADING && mOnLoadMoreListener != null) {
            // 开始加载更多了
            mOnLoadMoreListener.onLoadMore();
        }
    }

    /**
     * 更新 ViewFooter；GONE 时三个控件都隐藏，footer 高度为 0
     */
    private void refreshFooterView() {
        cpvLoading.setVisibility(mCurrentStatus == FooterStatus.LOADING ? View.VISIBLE : View.GONE);
        if (mCurrentStatus == FooterStatus.LOADING) {
            cpvLoading.startAnimation();
        } else {
            cpvLoading.setIndeterminate(true);
        }
        tvLoadNoMore.setVisibility(mCurrentStatus == FooterStatus.NO_MORE ? View.VISIBLE : View.GONE);
        tvLoadMoreError.setVisibility(mCurrentStatus == FooterStatus.ERROR ? View.VISIBLE : View.GONE);
    }

    /**
     * footer 状态枚举
     */
    public static enum FooterStatus {
        GONE, // 消失
        LOADING, // 正在加载
        NO_MORE, // 没有更多
        ERROR // 错误
    }

    /**
     * 上拉加载更多监听
     */
    public interface OnLoadMoreListener {
        /**
         * 执行上拉加载更多操作
         */
        void onLoadMore();

        /**
         * 点击 Footer
         *
         * @param status 当前状态
         */
        void onClickFooter(FooterStatus status);
    }
}
