/*
 * Hosts a ScrollOverListView filling a vertical LinearLayout and receives its edge and touch
 * callbacks to decide when to call the listener. onRefresh fires on finger release once the list's
 * static canRefleash flag is set, and onMore fires on pulling up at the bottom when the items
 * overflow the screen. Callers report completion through RefreshComplete and notifyDidMore, which
 * post to a Handler; that clears the list's refresh state or the fetch-more guard. A no-op
 * listener is installed at construction, so callbacks before setOnPullDownListener are harmless.
 */
package com.norsavan.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.norsavan.client.R;

/**
 * List view container supporting pull-down refresh and automatic loading of
 * more items at the bottom.
 * 
 */
public class PullDownView extends LinearLayout implements
		ScrollOverListView.OnScrollOverListener {

	/**
	 * Vertical distance in raw pixels from the touch-down point; smaller moves are swallowed by
	 * onMotionMove.
	 */
	private static final int START_PULL_DEVIATION = 50;

	private static final int WHAT_DID_REFRESH = 3;

	private static final int WHAT_DID_MORE = 5;

	private ScrollOverListView mListView;

	/**
	 * Set when onMore fires and cleared only by WHAT_DID_MORE, so at most one load-more runs at a
	 * time.
	 */
	private boolean mIsFetchMoreing;

	private boolean mIsPullUpDone;

	private boolean mEnableAutoFetchMore;

	private float mMotionDownLastY;

	private OnPullDownListener mOnPullDownListener;
	
	/**
	 * Gates both onMore and onRefresh in this class; it is a separate field from the list's
	 * candoRefresh that setHideHeader and setShowHeader change.
	 */
	public boolean candoRefresh=true;
	

	/**
	 * Handler that lets other threads update the UI.
	 */
	private Handler mUIHandler = new Handler() {
		// A no-argument Handler binds to the looper of the constructing thread, so these cases run
		// there whichever thread sent the message.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_REFRESH:
				mListView.onRefreshComplete();
				break;

			case WHAT_DID_MORE:
				mIsFetchMoreing = false;
				break;

			default:
				break;
			}
		}
	};
	public Context context;

	public PullDownView(Context context) {
		super(context);
		initHeaderViewAndFooterViewAndListView(context);
		this.context=context;
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initHeaderViewAndFooterViewAndListView(context);
	}
	
	/**去掉header view*/
	public void reomveHead(){
		mListView.reomveHead();
		setHideHeader();
	}
	/**设置不显示头部*/
	public void setHideHeader(){
		mListView.candoRefresh=false;
    }
	/**设置显示头部*/
	public void setShowHeader(){
		mListView.candoRefresh=true;
	}

	/**
	 * May be called from any thread; it only posts a message.
	 */
	public void notifyDidMore() {
		mUIHandler.sendEmptyMessage(WHAT_DID_MORE);
	}

	public void RefreshComplete() {
		mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
	}

	/**
	 * Sets the listener for refresh and load-more callbacks.
	 * 
	 * @param listener
	 */
	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
		// The list also gets the listener so it can call it directly.
		this.mListView.mOnPullDownListener=listener;
	}

	public ScrollOverListView getListView() {
		return mListView;
	}

	/**
	 * Enables or disables loading more items when the bottom is reached.
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		if(enable){
			mListView.useOnMore=true;
		}else{
			mListView.useOnMore=false;
		}
		mEnableAutoFetchMore = enable;
	}

	private void initHeaderViewAndFooterViewAndListView(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		mListView = new ScrollOverListView(context);
		mListView.setOnScrollOverListener(this);
		mListView.setCacheColorHint(0);
		// -1 is MATCH_PARENT for both width and height; the cache colour hint 0 is transparent.
		addView(mListView, -1, -1);
		Drawable item = context.getResources().getDrawable(R.drawable.divider_line);
		mListView.setDivider(item);
		mOnPullDownListener = new OnPullDownListener(){

			@Override
			public void onRefresh() {
				
			}

			@Override
			public void onMore() {
				
			}
			
		};
	}

	/**
	 * Whether the list items overflow the visible area (footer views excluded).
	 */
	private boolean isFillScreenItem() {
		// Example: first 0, last 9, one footer gives 9 visible; a count of 21 minus the footer
		// gives 20, and 9 < 20 is true.
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int lastVisiblePostion = mListView.getLastVisiblePosition()
				- mListView.getFooterViewsCount(); // 忽略最后FooterView
		int visibleItemCount = lastVisiblePostion - firstVisiblePosition + 1;
		int totalItemCount = mListView.getCount()
				- mListView.getFooterViewsCount(); // 忽略最后FooterView
		return visibleItemCount < totalItemCount;
	}

	@Override
	public boolean onListViewTopAndPullDown(int delta) {
		return true;
	}

	@Override
	public boolean onListViewBottomAndPullUp(int delta) {
		boolean consumed = true;
		// Returning false leaves the event to the list when the feature is off or a load is
		// already running.
		if (!mEnableAutoFetchMore || mIsFetchMoreing){
			return false;
		}
		if(candoRefresh){
			// A list that fits on screen never triggers onMore.
			if (isFillScreenItem()) { 
				mIsFetchMoreing = true;
				mOnPullDownListener.onMore();
			}
		}else{
			consumed=false;
		}
		return consumed;
	}

	@Override
	public boolean onMotionDown(MotionEvent ev) {
		mIsPullUpDone = false;
		mMotionDownLastY = ev.getRawY();
		return false;
	}

	@Override
	public boolean onMotionMove(MotionEvent ev, int delta) {
		// Returning true consumes the move, so jitter under 50 pixels from the down point is
		// ignored.
		if (mIsPullUpDone
				|| (int) Math.abs(ev.getRawY() - mMotionDownLastY) < START_PULL_DEVIATION) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onMotionUp(MotionEvent ev) {
		if(candoRefresh){
			// canRefleash is static and shared by every list; it is cleared before onRefresh so
			// that one release yields one refresh.
			if (ScrollOverListView.canRefleash) {
				ScrollOverListView.canRefleash = false;
				mOnPullDownListener.onRefresh();
			} 
		}else{
			// With refresh disabled, a completion is posted anyway so the list's header state is
			// reset.
			RefreshComplete();
		}
		return false;
	}

	/**
	 * Callback for refresh and load-more events.
	 * 
	 */
	public static interface OnPullDownListener {
		/**
		 * Called when a refresh is requested.
		 */
		void onRefresh();

		/**
		 * Called when more items should be loaded.
		 */
		void onMore();
	}
}
