package com.norsavan.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollOverListViewTest {
	private PullDownView pullDownView;
	private ScrollOverListView list;
	private int refreshes;
	private int mores;
	private int clicks;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		pullDownView = new PullDownView(activity);
		activity.setContentView(pullDownView);
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onMore() {
				mores++;
			}
		});
		list = pullDownView.getListView();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicks++;
			}
		});
		ScrollOverListView.canRefleash = false;
	}

	private void setItems(int count) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < count; i++)
			items.add("mail " + i);
		list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, items));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A slow drag from fromY to toY in 10 px steps, held still before release. */
	private void drag(int fromY, int toY) {
		long down = SystemClock.uptimeMillis();
		long t = down;
		send(down, t, MotionEvent.ACTION_DOWN, fromY);
		int step = toY > fromY ? 10 : -10;
		int y = fromY;
		while (y != toY) {
			y += step;
			t += 50;
			send(down, t, MotionEvent.ACTION_MOVE, y);
		}
		t += 1000;
		send(down, t, MotionEvent.ACTION_MOVE, y);
		send(down, t, MotionEvent.ACTION_UP, y);
		idle();
	}

	private void send(long down, long time, int action, int y) {
		MotionEvent ev = MotionEvent.obtain(down, time, action, 50, y, 0);
		pullDownView.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private int headerHeight() {
		return list.getChildAt(0).getHeight();
	}

	@Test
	public void pullingDownAtTheTopPastTheHeaderRefreshesOnceOnReleaseWithoutAClick() {
		setItems(3);
		assertEquals(0, headerHeight());

		drag(40, 80);
		assertEquals("a short pull does not refresh", 0, refreshes);
		assertEquals(0, headerHeight());

		drag(40, 400);
		assertEquals(1, refreshes);
		assertEquals(0, clicks);
		assertTrue("the header stays out while refreshing", headerHeight() > 0);

		pullDownView.RefreshComplete();
		idle();
		assertEquals(0, headerHeight());
	}

	@Test
	public void aDownwardDragBelowTheTopScrollsTheListInsteadOfRefreshing() {
		setItems(100);
		list.setSelection(50);
		idle();
		drag(40, 400);
		assertEquals(0, refreshes);
		assertTrue(list.getFirstVisiblePosition() < 50);
		assertTrue(list.getFirstVisiblePosition() > 0);
	}

	/**
	 * PullDownView's own bottom pull asks only once (until notifyDidMore); coming to rest at the
	 * end asks every time.
	 */
	@Test
	public void comingToRestAtTheEndAsksForMoreEachTimeWhenAutoFetchIsOn() {
		setItems(100);
		list.setSelection(90);
		idle();
		drag(400, 40);
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		assertEquals(0, mores);

		pullDownView.enableAutoFetchMore(true, 1);
		for (int i = 0; i < 2; i++) {
			list.setSelection(90);
			idle();
			drag(400, 40);
		}
		assertTrue(mores >= 2);
	}

	@Test
	public void anUpwardDragIsReportedAsBottomOverScrollOnlyAtTheEnd() {
		final int[] bottomPulls = new int[1];
		list.setOnScrollOverListener(new ScrollOverListView.OnScrollOverListener() {
			@Override
			public boolean onListViewTopAndPullDown(int delta) {
				return false;
			}

			@Override
			public boolean onListViewBottomAndPullUp(int delta) {
				assertTrue(delta > 0);
				bottomPulls[0]++;
				return false;
			}

			@Override
			public boolean onMotionDown(MotionEvent ev) {
				return false;
			}

			@Override
			public boolean onMotionMove(MotionEvent ev, int delta) {
				return false;
			}

			@Override
			public boolean onMotionUp(MotionEvent ev) {
				return false;
			}
		});
		setItems(100);
		list.setSelection(10);
		idle();
		drag(300, 200);
		assertEquals(0, bottomPulls[0]);

		list.setSelection(99);
		idle();
		drag(300, 200);
		assertTrue(bottomPulls[0] > 0);
	}
}
