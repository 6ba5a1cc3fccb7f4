package com.dalletro.pulltorefreshlistview.view;

/**
 * 回调接口
 */
public interface OnRefreshListener {
	/**
	 * 下拉刷新时调用
	 */
    void onDownPullRefresh();
    /**
     * 加载更多时调用
     */
    void onLoadingMore();
}
