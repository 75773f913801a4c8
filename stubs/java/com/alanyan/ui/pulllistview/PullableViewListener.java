// Stands in for the original developer's helper library (com.alanyan), which is served nowhere.
package com.alanyan.ui.pulllistview;

public interface PullableViewListener {

	/** 下拉刷新 */
	void onRefresh();

	/** 加载更多 */
	void onLoadMore();
}
