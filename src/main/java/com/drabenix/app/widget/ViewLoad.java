package com.drabenix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 包裹列表的布局：滑到底部时加载下一页
 */
public class ViewLoad extends LinearLayout {

	public interface OnFooterRefreshListener {
		void onFooterRefresh(ViewLoad view);
	}

	public ViewLoad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnablePullTorefresh(boolean enable) {
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
	}

	public void onFooterRefreshComplete() {
	}

	public void setEnablePullLoadMoreDataStatus(boolean enable) {
	}
}
