/*
 * A small replacement of TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): the listener a
 * pull-down refresh and a pull-up load more are reported to.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
