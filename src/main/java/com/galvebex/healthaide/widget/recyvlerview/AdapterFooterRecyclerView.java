/*
 * Base RecyclerView adapter that adds one footer row after the subclass's items, showing a
 * loading, no-more or error state. Subclasses report their own count and view types, and the
 * adapter adds one position when the status is not GONE and reports that last position as the
 * footer type. Every status change goes through showFooter, which updates the footer widgets,
 * calls onLoadMore when entering LOADING, and refreshes the whole list. mHasMore blocks non-forced
 * loading; setHasMore(false, …) and setFooterError clear it. The footer view is inflated once and
 * reused.
 */
package com.galvebex.healthaide.widget.recyvlerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.widget.circularprogressview.CircularProgressView;

public abstract class AdapterFooterRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Subclasses must not return this value from getRealItemViewType, or their rows would be
     * treated as the footer.
     */
    private final int TYPE_FOOTER = 3686398; // footer 的 ItemType
    protected Context mContext;

    private OnLoadMoreListener mOnLoadMoreListener; // 上拉加载更多监听

    /**
     * Inflated once in the constructor; every footer holder wraps this same view.
     */
    private View viewFooter; // footer 布局
    private CircularProgressView cpvLoading; // 加载动画
    private TextView tvLoadNoMore; // 没有更多
    private TextView tvLoadMoreError; // 加载更多错误


    private FooterStatus mCurrentStatus = FooterStatus.GONE; // 当前 footer 状态
    private boolean mHasMore = true; // 是否还有更多

    protected AdapterFooterRecyclerView(Context context, OnLoadMoreListener listener) {
        mContext = context;
        mOnLoadMoreListener = listener;

        viewFooter = View.inflate(context, R.layout.view_listview_footer, null);
        cpvLoading = (CircularProgressView) viewFooter.findViewById(R.id.cpv_footer_loading);
        tvLoadNoMore = (TextView) viewFooter.findViewById(R.id.tv_footer_no_more);
        tvLoadMoreError = (TextView) viewFooter.findViewById(R.id.tv_footer_error);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Other view types return null here, so subclasses must override this for their own types
        // and pass the footer type to super; onBindViewHolder likewise only handles the footer.
        if (viewType == TYPE_FOOTER) {
            return new HolderFooter(viewFooter);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            refreshFooterView();

            // Once the view has layout params, forces its width to the screen width.
            if (viewFooter.getLayoutParams() != null) {
                viewFooter.getLayoutParams().width = ScreenUtils.getScreenWidth(mContext);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 real items with status LOADING gives 11, with the footer at position 10.
        // With GONE it gives 10.
        return mCurrentStatus == FooterStatus.GONE ? getRealItemCount() : getRealItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position getRealItemCount() exists only while the footer is counted, so the footer type
        // appears only then.
        return position == getRealItemCount() ? TYPE_FOOTER : getRealItemViewType(position);
    }


    /**
     * 是否还有更多数据
     *
     * @param hasMore    是否还有更多
     * @param shouldShow 当没有更多时，是否显示提示
     */
    public void setHasMore(boolean hasMore, boolean shouldShow) {
        mHasMore = hasMore;
        // Only hasMore false with shouldShow true shows "no more"; every other combination hides
        // the footer.
        if (!hasMore && shouldShow) {
            setFooterNoMore();
        } else {
            setFooterGone();
        }
    }

    /**
     * 获取当前 Footer 状态
     *
     * @return 当前 Footer 状态
     */
    public FooterStatus getFooterStatus() {
        return mCurrentStatus;
    }

    /**
     * 判断是不是正在显示 footer
     *
     * @return true 正在显示，false 没有显示
     */
    public boolean getIsShowingFooter() {
        return mCurrentStatus != FooterStatus.GONE;
    }

    /**
     * 设置 Footer 没有更多
     */
    public void setFooterNoMore() {
        showFooter(FooterStatus.NO_MORE);
    }

    /**
     * 设置 Footer 消失
     */
    public void setFooterGone() {
        showFooter(FooterStatus.GONE);
    }

    /**
     * 设置 Footer 错误
     */
    public void setFooterError() {
        // Clearing mHasMore means later non-forced setFooterLoading calls are ignored until
        // setHasMore(true, …) or a forced call.
        mHasMore = false;
        showFooter(FooterStatus.ERROR);
    }

    /**
     * 设置 Footer Loading
     *
     * @param force 是否强制显示 Loading，如果是则忽略 mHasMore
     */
    public void setFooterLoading(boolean force) {
        // 如果不是强制显示，且当前没有更多，则不显示 Loading
        if (!force && !mHasMore) {
            return;
        }
        // A repeated call while already loading does nothing, so onLoadMore fires once per LOADING
        // entry.
        if (mCurrentStatus != FooterStatus.LOADING) {
            showFooter(FooterStatus.LOADING);
        }
    }

    /**
     * 设置底部背景
     *
     * @param color 背景色
     */
    public void setBackgroundColor(int color) {
        viewFooter.setBackgroundColor(color);
    }

    /**
     * @param footerStatus 要显示的 footer 状态
     */
    private void showFooter(FooterStatus footerStatus) {
        // Must be set before refreshFooterView, which reads mCurrentStatus.
        mCurrentStatus = footerStatus;

        refreshFooterView();

        if (footerStatus == FooterStatus.LOADING) {
            // 开始加载更多了
            if (mOnLoadMoreListener != null) {
                // Runs synchronously before notifyDataSetChanged. If the listener changes the
                // status inside this call, that change takes effect first, and the notify below
                // still runs.
                mOnLoadMoreListener.onLoadMore();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 更新 ViewFooter
     */
    private void refreshFooterView() {
        // GONE has no branch, so the widgets keep their last state; the row is simply not counted.
        if (mCurrentStatus == FooterStatus.LOADING) {
            cpvLoading.setVisibility(View.VISIBLE);
            cpvLoading.startAnimation();
            tvLoadNoMore.setVisibility(View.GONE);
            tvLoadMoreError.setVisibility(View.GONE);
        } else if (mCurrentStatus == FooterStatus.NO_MORE) {
            cpvLoading.setVisibility(View.GONE);
            cpvLoading.setIndeterminate(true);
            tvLoadNoMore.setVisibility(View.VISIBLE);
            tvLoadMoreError.setVisibility(View.GONE);
        } else if (mCurrentStatus == FooterStatus.ERROR) {
            cpvLoading.setVisibility(View.GONE);
            cpvLoading.setIndeterminate(true);
            tvLoadNoMore.setVisibility(View.GONE);
            tvLoadMoreError.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 需要实现的内容中的 ItemType的回调
     *
     * @param position 位置
     * @return ItemType
     */
    public abstract int getRealItemViewType(int position);

    /**
     * 需要实现的内容中的 ItemCount的回调
     *
     * @return ItemCount
     */
    public abstract int getRealItemCount();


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

    protected class HolderFooter extends RecyclerView.ViewHolder implements View.OnClickListener {
        public HolderFooter(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the status at click time; the adapter itself does not change state on click.
            if (mOnLoadMoreListener != null) {
                mOnLoadMoreListener.onClickFooter(mCurrentStatus);
            }
        }
    }
}
