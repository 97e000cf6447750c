/*
 * Vertical layout around a list: after inflation it gives each AbsListView child a scroll listener
 * and appends a hidden footer. When scrolling stops with the last row visible, it shows the footer
 * and calls the listener; no further call happens until onFooterRefreshComplete, and none at all
 * while load-more is disabled.
 */
package com.drabenix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.example.nongbangbang1.R;

/**
 * 包裹列表的布局：滑到底部时显示底部加载条，并通知加载下一页
 */
public class ViewLoad extends LinearLayout {

	public interface OnFooterRefreshListener {
		void onFooterRefresh(ViewLoad view);
	}

	private View mFooter;
	private OnFooterRefreshListener mListener;
	private boolean mLoadMore = true;	//可以加载更多
	private boolean mLoading;			//加载中，直到onFooterRefreshComplete

	public ViewLoad(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				// 滑动停下时最后一行可见，则加载更多
				((AbsListView) getChildAt(i)).setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// E.g. with 20 rows, stopping with position 19 visible triggers a load; an
						// empty list never triggers.
						if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
								&& view.getLastVisiblePosition() == view.getCount() - 1) {
							footerRefresh();
						}
					}

					@Override
					public void onScroll(AbsListView view, int first, int visible, int total) {
					}
				});
			}
		}
		// Added after the existing children, so the footer sits below the list.
		mFooter = LayoutInflater.from(getContext()).inflate(R.layout.layout_load_more, this, false);
		mFooter.setVisibility(GONE);
		addView(mFooter);
	}

	private void footerRefresh() {
		// mLoading blocks repeat calls while a page loads; callers must call
		// onFooterRefreshComplete even on failure, or no later load is requested.
		if (mLoadMore && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setVisibility(VISIBLE);
			mListener.onFooterRefresh(this);
		}
	}

	/** 没有下拉刷新的头部，只有底部加载 */
	public void setEnablePullTorefresh(boolean enable) {
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mListener = listener;
	}

	public void onFooterRefreshComplete() {
		mLoading = false;
		mFooter.setVisibility(GONE);
	}

	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		// Pass false once the last page is reached; the footer's visibility is not changed here.
		mLoadMore = enable;
	}
}
