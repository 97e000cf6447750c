/*
 * Vertical wheel picker that draws VISIBLE_ITEMS rows plus one extra on each side from an adapter,
 * with the current item in a centre band between two lines. Drags and flings feed pixel distances
 * into doScroll, which moves mCurrent when the content passes half a row and fires change
 * listeners; a Scroller stepped by the mAnim runnable animates both flings and the snap back done
 * by justify. Scroll listeners hear when movement starts and ends, and click listeners hear taps
 * on a row. setViewAdapter must be called before touches or setCurrentItem.
 */
package com.drabenix.area;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 滚轮选择控件：当前项居中，拖动或快速滑动改变当前项，点击某项即选中它
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private WheelViewAdapter mAdapter;
	private int mCurrent;
	// 内容相对当前项上移的像素
	private float mOffset;
	private int mItemHeight, mLastY;
	private boolean mScrolling;
	/**
	 * One cached view per drawn slot, indexed by its distance from the current item.
	 */
	private final View[] mCache = new View[VISIBLE_ITEMS + 2];
	private final Paint mPaint = new Paint();
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private final List<OnWheelChangedListener> mChanged = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrolled = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> mClicked = new ArrayList<OnWheelClickedListener>();
	/**
	 * An adapter change re-clamps the current index to the new item count.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setCurrentItem(mCurrent);
		}
	};
	private final Runnable mAnim = new Runnable() {
		@Override
		public void run() {
			// Each frame advances the scroller and passes only the change since the last frame to
			// doScroll; reposting after 16 ms gives about 60 frames per second, and justify runs
			// once the scroller finishes.
			mScroller.computeScrollOffset();
			doScroll(mScroller.getCurrY() - mLastY);
			mLastY = mScroller.getCurrY();
			if (!mScroller.isFinished()) {
				postDelayed(this, 16);
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Row height of 40 dp, e.g. 80 px at density 2.0.
		mItemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		mPaint.setColor(0xFF2E7D32);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch down stops any running fling or snap so the finger takes over.
				mScroller.forceFinished(true);
				removeCallbacks(mAnim);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				startScrolling();
				// dy is the distance since the last scroll event, positive when the finger moves
				// up, which moves toward later items.
				doScroll(dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				startScrolling();
				mLastY = 0;
				// The velocity is negated so an upward fling, whose vy is negative, produces
				// positive steps toward later items; the wide bounds leave stopping at the ends to
				// doScroll.
				mScroller.fling(0, 0, 0, (int) -vy, 0, 0, -100000, 100000);
				post(mAnim);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The tap's distance from the centre plus the current offset, in rows; e.g. with
				// 80 px rows and offset 0, a tap 100 px below centre gives round(1.25) = 1, the
				// next item.
				int index = mCurrent + Math.round((e.getY() - getHeight() / 2f + mOffset) / mItemHeight);
				if (index >= 0 && index < mAdapter.getItemsCount()) {
					setCurrentItem(index);
					for (OnWheelClickedListener l : mClicked) {
						l.onItemClicked(WheelView.this, index);
					}
				}
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);
		// 新的列表从第一项开始
		mCurrent = 0;
		mOffset = 0;
		Arrays.fill(mCache, null);
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	public void setCurrentItem(int index) {
		mOffset = 0;
		// Clamped to 0 through count - 1; an empty adapter gives max(0, -1) = 0.
		change(Math.max(0, Math.min(mAdapter.getItemsCount() - 1, index)));
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener l) {
		mChanged.add(l);
	}

	public void addScrollingListener(OnWheelScrollListener l) {
		mScrolled.add(l);
	}

	public void addClickingListener(OnWheelClickedListener l) {
		mClicked.add(l);
	}

	private void change(int index) {
		int old = mCurrent;
		// Listeners fire only on a real change, with the old and new index.
		if (index != old) {
			mCurrent = index;
			for (OnWheelChangedListener l : mChanged) {
				l.onChanged(this, old, index);
			}
		}
	}

	// 移动内容 dy 像素，当前项为最靠近中间的一项，两端不越界
	private void doScroll(float dy) {
		int count = mAdapter.getItemsCount();
		mOffset += dy;
		// E.g. with 80 px rows, current 3 and mOffset reaching 50, round(0.625) = 1 gives index 4
		// and mOffset becomes -30, so the content rests 30 px short of item 4.
		int index = Math.max(0, Math.min(count - 1, mCurrent + Math.round(mOffset / mItemHeight)));
		mOffset -= (index - mCurrent) * mItemHeight;
		// No pull past the first or last item is allowed; reaching an end also stops any fling.
		if (index == 0 && mOffset < 0 || index == count - 1 && mOffset > 0) {
			mOffset = 0;
			mScroller.forceFinished(true);
		}
		change(index);
		invalidate();
	}

	// 停下后让当前项回到正中
	private void justify() {
		// The leftover offset is animated back to 0 over 200 ms through mAnim, which calls justify
		// again; only once the offset is 0 do scroll listeners hear that scrolling finished.
		int d = Math.round(mOffset);
		if (d != 0) {
			mLastY = 0;
			mScroller.startScroll(0, 0, 0, -d, 200);
			post(mAnim);
		} else if (mScrolling) {
			mOffset = 0;
			mScrolling = false;
			for (OnWheelScrollListener l : mScrolled) {
				l.onScrollingFinished(this);
			}
		}
	}

	private void startScrolling() {
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener l : mScrolled) {
				l.onScrollingStarted(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return false;
		}
		// An ACTION_UP the detector did not consume ends a drag, so the wheel snaps; flings snap
		// through mAnim instead.
		if (!mGesture.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five rows of height, e.g. 400 px with 80 px rows, resolved against the parent's
		// limit.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null) {
			return;
		}
		// half is 3, so slots -3 to 3 cover seven positions, matching the cache; the extra row on
		// each side fills the gap while the content is offset.
		int half = VISIBLE_ITEMS / 2 + 1, w = getWidth();
		float top = getHeight() / 2f - mItemHeight / 2f;
		for (int k = -half; k <= half; k++) {
			int i = mCurrent + k;
			View v = i >= 0 && i < mAdapter.getItemsCount() ? (mCache[k + half] = mAdapter.getItem(i, mCache[k + half], null))
					: mAdapter.getEmptyItem(null, null);
			if (v != null) {
				v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
				v.layout(0, 0, w, mItemHeight);
				canvas.save();
				// Row k is drawn k rows from the centre band and shifted up by mOffset.
				canvas.translate(0, top + k * mItemHeight - mOffset);
				v.draw(canvas);
				canvas.restore();
			}
		}
		// 中间选中框
		canvas.drawLine(0, top, w, top, mPaint);
		canvas.drawLine(0, top + mItemHeight, w, top + mItemHeight, mPaint);
	}
}
