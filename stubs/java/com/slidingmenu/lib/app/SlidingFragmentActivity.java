// Stand-in for SlidingMenu's ActionBarSherlock com.slidingmenu.lib.app.SlidingFragmentActivity, which no
// registry serves; the app's content goes into a SlidingMenu that becomes the activity's content.
package com.slidingmenu.lib.app;

import android.view.View;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) mSlidingMenu = new SlidingMenu(this);
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int res) {
		setContentView(View.inflate(this, res, null));
	}

	@Override
	public void setContentView(View v) {
		getSlidingMenu().setContent(v);
		super.setContentView(mSlidingMenu);
	}

	public void setBehindContentView(int res) {
		getSlidingMenu().setMenu(View.inflate(this, res, null));
	}
}
