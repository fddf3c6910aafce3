// Stand-in for RefreshListenerAdapter of the library com.lcodecorex:tkrefreshlayout (not served by
// the registries here): the listener of TwinklingRefreshLayout, with empty defaults.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
