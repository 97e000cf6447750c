/*
 * Checks ViewLoad's load-more footer on the goods_detail layout, holding a 40-item GridView. stop
 * idles the main looper and then reports an idle scroll state to the grid's listener, which is
 * where ViewLoad decides to load. The calls field counts onFooterRefresh invocations, so each
 * assertion pins how many loads a scroll end has triggered.
 */
package com.drabenix.app.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.drabenix.JobTest;
import com.example.nongbangbang1.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ViewLoadTest extends JobTest {

	private int calls;

	/** Lays the grid out and ends a scroll where it stands. */
	private void stop(GridView grid) {
		shadowOf(Looper.getMainLooper()).idle();
		// The listener is fetched from the grid's shadow, so ViewLoad must have installed its own
		// scroll listener on the grid.
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void loadsAtTheEndOnceUntilCompleteAndNotWhenDisabled() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setContentView(R.layout.goods_detail);
		ViewLoad load = (ViewLoad) a.findViewById(R.id.products_pull_refresh_view);
		GridView grid = (GridView) a.findViewById(R.id.goods_detail_gridview);
		grid.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, Collections.nCopies(40, "goods")));
		load.setOnFooterRefreshListener(new ViewLoad.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(ViewLoad view) {
				calls++;
			}
		});
		stop(grid);
		// Ending a scroll at the top must not load.
		assertEquals(0, calls);
		grid.setSelection(39);
		stop(grid);
		// A second stop at the end while a load is in progress must not load again: calls stays at
		// 1.
		stop(grid);
		assertEquals(1, calls);
		// Child 1 of ViewLoad is the footer; it is shown during a load and hidden by
		// onFooterRefreshComplete.
		assertEquals(View.VISIBLE, load.getChildAt(1).getVisibility());
		load.onFooterRefreshComplete();
		assertEquals(View.GONE, load.getChildAt(1).getVisibility());
		stop(grid);
		// After completion, ending a scroll still at the end loads again, bringing calls to 2.
		assertEquals(2, calls);
		load.onFooterRefreshComplete();
		// Once load-more is disabled, scrolling at the end must leave calls at 2.
		load.setEnablePullLoadMoreDataStatus(false);
		stop(grid);
		assertEquals(2, calls);
	}
}
