package com.drabenix.area;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest implements OnWheelChangedListener, OnWheelScrollListener, OnWheelClickedListener {
	private WheelView wheel;
	private long time = SystemClock.uptimeMillis();
	private final List<String> log = new ArrayList<String>();

	@Override
	public void onChanged(WheelView w, int oldValue, int newValue) {
		log.add(oldValue + ">" + newValue);
	}

	@Override
	public void onScrollingStarted(WheelView w) {
		log.add("start");
	}

	@Override
	public void onScrollingFinished(WheelView w) {
		log.add("end");
	}

	@Override
	public void onItemClicked(WheelView w, int itemIndex) {
		log.add("click " + itemIndex);
	}

	// one gesture: down at ys[0], moves 100 ms apart, held still a second, then up; returns what was notified
	private List<String> gesture(int... ys) {
		log.clear();
		long down = time += 5000;
		for (int i = 0; i <= ys.length + 1; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i > ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			time += i == ys.length ? 1000 : 100;
			wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, action, 100, ys[Math.min(i, ys.length - 1)], 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return log;
	}

	@Test
	public void dragAndTapMoveTheCurrentItemAndNotify() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		wheel = new WheelView(activity, null);
		wheel.setViewAdapter(new StringWheelAdapter(activity, new String[] {"a", "b", "c", "d", "e", "f"}));
		activity.setContentView(wheel, new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
		wheel.addChangingListener(this);
		wheel.addScrollingListener(this);
		wheel.addClickingListener(this);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200, wheel.getHeight()); // five items of 40 px, the current one centred
		// dragged up by 2.3 items: two changes, then it settles on item 2
		assertEquals(Arrays.asList("start", "0>1", "1>2", "end"), gesture(100, 80, 40, 8));
		// a tap one item below the centre selects that item
		assertEquals(Arrays.asList("2>3", "click 3"), gesture(140));
		// dragged down far past the first item: stops there
		assertEquals(Arrays.asList("start", "3>2", "2>1", "1>0", "end"), gesture(20, 50, 90, 300));
		assertEquals(0, wheel.getCurrentItem());
	}
}
