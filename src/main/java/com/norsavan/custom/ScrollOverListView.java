package com.norsavan.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView of PullDownView. It reports touches and over-scrolls at either end to its
 * OnScrollOverListener, pulls out a refresh header when dragged down at the top, and asks
 * mOnPullDownListener for more items when it comes to rest at its end.
 */
public class ScrollOverListView extends ListView {
	/** Finger pixels per pixel of header. */
	private static final int PULL_RATIO = 2;
	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";

	/**
	 * Set on release when the header was pulled out completely, before onMotionUp is called; the
	 * listener clears it when it starts the refresh. Shared by every list.
	 */
	public static boolean canRefleash;
	/** Whether a pull at the top may show the refresh header. */
	public boolean candoRefresh = true;
	/** Whether coming to rest at the end asks mOnPullDownListener for more (only while candoRefresh). */
	public boolean useOnMore;
	public PullDownView.OnPullDownListener mOnPullDownListener;

	private OnScrollOverListener mOnScrollOverListener = new OnScrollOverListener() {
		@Override
		public boolean onListViewTopAndPullDown(int delta) {
			return false;
		}

		@Override
		public boolean onListViewBottomAndPullUp(int delta) {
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
	};

	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private boolean mHasHeader;
	/** The current gesture pulls the header; the list itself got a cancel and sees no more of it. */
	private boolean mPulling;
	/** Released far enough; the header stays out until onRefreshComplete. */
	private boolean mRefreshing;
	private int mPullDistance;
	private float mLastY;

	public ScrollOverListView(Context context) {
		super(context);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		initHeader(context);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && useOnMore && candoRefresh
						&& mOnPullDownListener != null
						&& getLastVisiblePosition() == getCount() - 1) {
					mOnPullDownListener.onMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	/**
	 * The header is kept in the list at height 0: its top padding is the pulled height minus its
	 * natural height.
	 */
	private void initHeader(Context context) {
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText = new TextView(context);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		mHeaderText.setPadding(pad, pad, pad, pad);
		mHeaderView.addView(mHeaderProgress);
		mHeaderView.addView(mHeaderText);
		mHeaderText.setText(TEXT_PULL);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(unspecified, unspecified);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		resetHeader();
		addHeaderView(mHeaderView, null, false);
		mHasHeader = true;
	}

	public void setOnScrollOverListener(OnScrollOverListener listener) {
		mOnScrollOverListener = listener;
	}

	/**
	 * Hides the refresh header again after a refresh.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		resetHeader();
	}

	/**
	 * Takes the refresh header out of the list for good; pulls no longer show anything.
	 */
	public void reomveHead() {
		if (mHasHeader) {
			removeHeaderView(mHeaderView);
			mHasHeader = false;
		}
		mRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			boolean wasPulling = mPulling;
			if (mPulling)
				finishPull(action == MotionEvent.ACTION_UP);
			boolean consumed = mOnScrollOverListener.onMotionUp(ev);
			if (wasPulling)
				return true;
			if (consumed) {
				cancelList(ev);
				return true;
			}
			return super.dispatchTouchEvent(ev);
		}
		if (mPulling) {
			if (action == MotionEvent.ACTION_MOVE)
				pullBy(moveDelta(ev));
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
			mPullDistance = 0;
			canRefleash = false;
			if (mOnScrollOverListener.onMotionDown(ev))
				return true;
			return super.dispatchTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_MOVE) {
			int delta = moveDelta(ev);
			if (mOnScrollOverListener.onMotionMove(ev, delta))
				return super.dispatchTouchEvent(ev);
			if (delta > 0 && canPullHeader() && isAtTop()
					&& mOnScrollOverListener.onListViewTopAndPullDown(delta)) {
				mPulling = true;
				cancelList(ev);
				pullBy(delta);
				return true;
			}
			if (delta < 0 && isAtBottom() && mOnScrollOverListener.onListViewBottomAndPullUp(-delta))
				return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Finger movement since the last event, positive downward.
	 */
	private int moveDelta(MotionEvent ev) {
		int delta = (int) (ev.getRawY() - mLastY);
		mLastY += delta;
		return delta;
	}

	private boolean canPullHeader() {
		return candoRefresh && mHasHeader && !mRefreshing;
	}

	private boolean isAtTop() {
		if (getFirstVisiblePosition() > 0)
			return false;
		return getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop();
	}

	private boolean isAtBottom() {
		int childCount = getChildCount();
		if (childCount == 0)
			return true;
		if (getLastVisiblePosition() < getCount() - 1)
			return false;
		return getChildAt(childCount - 1).getBottom() <= getHeight() - getListPaddingBottom();
	}

	/**
	 * Ends the list's own handling of the gesture (no click, no long press).
	 */
	private void cancelList(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	private void pullBy(int delta) {
		mPullDistance = Math.max(0, mPullDistance + delta);
		int shown = mPullDistance / PULL_RATIO;
		setHeaderTop(shown - mHeaderHeight);
		mHeaderText.setText(shown >= mHeaderHeight ? TEXT_RELEASE : TEXT_PULL);
	}

	/**
	 * A release with the header fully out starts the refresh state and sets canRefleash; anything
	 * else (a short pull or a cancel) hides the header.
	 */
	private void finishPull(boolean release) {
		mPulling = false;
		if (release && mPullDistance / PULL_RATIO >= mHeaderHeight) {
			mRefreshing = true;
			canRefleash = true;
			setHeaderTop(0);
			mHeaderText.setText(TEXT_REFRESHING);
			mHeaderProgress.setVisibility(View.VISIBLE);
		} else {
			resetHeader();
		}
		mPullDistance = 0;
	}

	private void resetHeader() {
		setHeaderTop(-mHeaderHeight);
		mHeaderText.setText(TEXT_PULL);
		mHeaderProgress.setVisibility(View.GONE);
	}

	private void setHeaderTop(int top) {
		mHeaderView.setPadding(0, top, 0, 0);
	}

	/**
	 * Touch callbacks of the list. Deltas are in raw pixels.
	 */
	public static interface OnScrollOverListener {
		/**
		 * The list is at its top and the finger moved down by delta; true lets the list pull out
		 * its refresh header for the rest of the gesture.
		 */
		boolean onListViewTopAndPullDown(int delta);

		/**
		 * The list is at its end and the finger moved up by delta; true consumes the move.
		 */
		boolean onListViewBottomAndPullUp(int delta);

		/**
		 * true consumes the down event, and the list does not see the gesture.
		 */
		boolean onMotionDown(MotionEvent ev);

		/**
		 * delta is the finger movement since the last event, positive downward; true means this
		 * move is not taken as an over-scroll (the list still scrolls with it).
		 */
		boolean onMotionMove(MotionEvent ev, int delta);

		/**
		 * Called on release or cancel, after the list has set canRefleash; true consumes the
		 * event.
		 */
		boolean onMotionUp(MotionEvent ev);
	}
}
