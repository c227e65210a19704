/*
 * A pull starts only on a down event while the first row sits at the top and no refresh is
 * running. Each move then pads and labels a header row by the distance pulled. Releasing past the
 * threshold marks the list as refreshing and calls the listener, and the header keeps its text
 * until onRefreshComplete resets it. Every touch event is still passed on to ListView's own
 * handling.
 */
package com.evratec.tumeteo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that, pulled down from its top, asks its listener to refresh once and shows that it is
 * refreshing until onRefreshComplete is called.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	private TextView mHeader;
	/**
	 * -1 means no pull is in progress; any value from 0 up is the y of the down event.
	 */
	private float mStartY = -1;
	private boolean mReady;
	private boolean mRefreshing;
	private int mPullDistance;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels; e.g. at density 2 the pull must pass 120 px.
		mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setTextColor(0xffaaaaaa);
		// The header is added as not selectable, so taps on it are not handled as list items.
		addHeaderView(mHeader, null, false);
		resetHeader();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		resetHeader();
	}

	private void resetHeader() {
		mHeader.setText("");
		mHeader.setPadding(0, 0, 0, 0);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = (!mRefreshing && isAtTop()) ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY >= 0) {
				int pulled = (int) (event.getY() - mStartY);
				mReady = pulled > mPullDistance;
				// Padding is half the pulled distance; pulling upward gives a negative distance,
				// which is held at 0.
				mHeader.setPadding(0, Math.max(pulled / 2, 0), 0, 0);
				mHeader.setText(mReady ? "Suelta para actualizar" : "Tira para actualizar");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is handled like a release, so a cancelled gesture past the threshold
			// still refreshes.
			if (mStartY >= 0 && mReady) {
				mRefreshing = true;
				mHeader.setText("Actualizando...");
				if (mOnRefreshListener != null)
					mOnRefreshListener.onRefresh();
			} else if (!mRefreshing) {
				resetHeader();
			}
			mStartY = -1;
			mReady = false;
			break;
		}
		return super.onTouchEvent(event);
	}
}
