// Stand-in for SlidingMenu's com.slidingmenu.lib.SlidingMenu, which no registry serves; a FrameLayout
// holding the content with the left and right menus drawn over it, shown and hidden without sliding.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT_RIGHT = 2, TOUCHMODE_MARGIN = 0;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View mContent, mMenu, mSecondary;
	private int mWidth = -1, mMode, mTouchMode, mShadowWidth, mShadow, mSecondaryShadow;
	private OnOpenedListener mOpened;
	private OnClosedListener mClosed;

	public SlidingMenu(Context c) {
		super(c);
	}

	// Content goes under the menus; menus keep the replaced menu's visibility (GONE at first).
	private View put(View old, View v, int g) {
		if (old != null) removeView(old);
		if (g == 0) {
			addView(v, 0, new LayoutParams(-1, -1));
		} else {
			v.setVisibility(old == null ? GONE : old.getVisibility());
			v.setClickable(true);
			addView(v, new LayoutParams(mWidth, -1, g));
		}
		return v;
	}

	public void setContent(View v) {
		mContent = put(mContent, v, 0);
	}

	public void setMenu(View v) {
		mMenu = put(mMenu, v, Gravity.LEFT);
	}

	public void setSecondaryMenu(int res) {
		mSecondary = put(mSecondary, inflate(getContext(), res, null), Gravity.RIGHT);
	}

	/**
	 * Mode, touch mode and shadow values are only stored and never read here, so no swipe opens a
	 * menu and no shadow is drawn. SlidingMenu uses them for its touch handling and shadow
	 * drawing.
	 */
	public void setMode(int m) {
		mMode = m;
	}

	public void setTouchModeAbove(int m) {
		mTouchMode = m;
	}

	public void setShadowWidth(int w) {
		mShadowWidth = w;
	}

	public void setShadowDrawable(int r) {
		mShadow = r;
	}

	public void setSecondaryShadowDrawable(int r) {
		mSecondaryShadow = r;
	}

	public void setBehindWidth(int w) {
		mWidth = w;
		for (View v : new View[] { mMenu, mSecondary })
			if (v != null) {
				v.getLayoutParams().width = w;
				v.requestLayout();
			}
	}

	public void setOnOpenedListener(OnOpenedListener l) {
		mOpened = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		mClosed = l;
	}

	private static boolean shown(View v) {
		return v != null && v.getVisibility() == VISIBLE;
	}

	private void show(View on, View off) {
		if (on == null) {
			showContent();
			return;
		}
		if (off != null) off.setVisibility(GONE);
		if (!shown(on)) {
			on.setVisibility(VISIBLE);
			if (mOpened != null) mOpened.onOpened();
		}
	}

	public void showMenu() {
		show(mMenu, mSecondary);
	}

	public void showSecondaryMenu() {
		show(mSecondary, mMenu);
	}

	public void showContent() {
		if (!isMenuShowing()) return;
		if (mMenu != null) mMenu.setVisibility(GONE);
		if (mSecondary != null) mSecondary.setVisibility(GONE);
		if (mClosed != null) mClosed.onClosed();
	}

	public boolean isMenuShowing() {
		return shown(mMenu) || shown(mSecondary);
	}
}
