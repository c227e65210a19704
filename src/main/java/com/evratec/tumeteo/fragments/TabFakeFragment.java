/*
 * Builds a three-tab bar from plain text views; clicking a tab swaps the child fragment in
 * fragment_container_tab between the current conditions, the forecast and the history. Each child
 * is looked up by its tag in the child fragment manager before a new one is made, so an existing
 * instance is reused. currentFragment and the selected tab's view id are saved with the instance.
 * On recreation they bring back the shown fragment and the tab styling.
 */
package com.evratec.tumeteo.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.evratec.tumeteo.R;
import com.flurry.android.FlurryAgent;

public class TabFakeFragment extends ParentFragment {

	private View mAhora;
	private View mPrevision;
	private View mHistorico;
	/**
	 * The tab last passed to setTabSelected; saveInstance stores its view id.
	 */
	private TextView selectedTab;
	private int selectedTabId;

	/**
	 * Child fragment now shown in the container; initViews restores it from the saved bundle.
	 */
	private ParentFragment currentFragment;
	
	private FragmentManager mFragmentManager;

	public static TabFakeFragment newInstance(String parentTag, int resIco) {
		TabFakeFragment mFragment = new TabFakeFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.tab_fake_fragment;
	}

	@Override
	protected void initValues() {
		// The child manager nests the tab fragments inside this one; initViews needs it set before
		// it reads the saved fragment.
		mFragmentManager = getChildFragmentManager();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mAhora = fragment.findViewById(R.id.tabs1);
		mPrevision = fragment.findViewById(R.id.tabs2);
		mHistorico = fragment.findViewById(R.id.tabs3);

		if (savedInstanceState != null) {
			currentFragment = (ParentFragment) mFragmentManager.getFragment(savedInstanceState, "currentFragment");
		}
	}

	@Override
	protected void initListeners() {
		mAhora.setOnClickListener(this);
		mPrevision.setOnClickListener(this);
		mHistorico.setOnClickListener(this);
	}

	@Override
	protected void workWithViews() {
		FlurryAgent.logEvent("Ahora");
		// First display shows the Ahora tab, reusing an instance already registered under that
		// tag.
		if (currentFragment == null) {
			currentFragment = (ParentFragment) mFragmentManager.findFragmentByTag("Ahora");
			if (currentFragment == null) {
				currentFragment = AhoraFragment.newInstance("Hoy", ico);
			}
			mFragmentManager.beginTransaction().replace(R.id.fragment_container_tab, currentFragment, "Ahora").commit();
			setTabSelected((TextView) mAhora);
			activity.setTitle(activity.getString(R.string.fragment_now));
			// This also changes the Ahora tab's own label to that text.
			selectedTab.setText("Ahora");
		} else {
			// After recreation, a child that is already attached is only shown; otherwise it is
			// put back under its own parent tag.
			if (currentFragment.isAdded()) {
				mFragmentManager.beginTransaction().show(currentFragment).commit();
			} else {
				mFragmentManager.beginTransaction().replace(R.id.fragment_container_tab, currentFragment, currentFragment.getParentTag()).commit();
			}
			// An id that matches none of the three tabs, such as 0 when nothing was saved, leaves
			// every tab style as inflated.
			setTabSelectedWithId(selectedTabId);
		}
	}

	@Override
	protected void restoreInstance(Bundle savedInstance) {
		selectedTabId = savedInstance.getInt("selectedTab");
	}

	@Override
	protected void saveInstance(Bundle outState) {
		// Stores the view id so that setTabSelectedWithId can compare it against tabs1 to tabs3.
		outState.putInt("selectedTab", selectedTab.getId());

		mFragmentManager.putFragment(outState, "currentFragment", currentFragment);
	}

	private void setTabSelectedWithId(int id) {
		if (R.id.tabs1 == id) {
			setTabSelected((TextView) mAhora);
			setTabUnSelected((TextView) mPrevision);
			setTabUnSelected((TextView) mHistorico);
		} else if (R.id.tabs2 == id) {
			setTabUnSelected((TextView) mAhora);
			setTabSelected((TextView) mPrevision);
			setTabUnSelected((TextView) mHistorico);
		} else if (R.id.tabs3 == id) {
			setTabUnSelected((TextView) mAhora);
			setTabUnSelected((TextView) mPrevision);
			setTabSelected((TextView) mHistorico);
		}
	}

	private void setTabSelected(TextView tab) {
		selectedTab = tab;
		// Selected tabs get white text on the tab_selected drawable; unselected ones get grey text
		// on a transparent background.
		tab.setTextColor(Color.parseColor("#ffffff"));
		tab.setBackgroundResource(R.drawable.tab_selected);
	}

	private void setTabUnSelected(TextView tab) {
		tab.setTextColor(Color.parseColor("#8c9096"));
		tab.setBackgroundResource(android.R.color.transparent);
	}

	@Override
	public void onClick(View v) {
		handleClick(v);
	}

	@Override
	protected void handleClick(View v) {
		switch (v.getId()) {
		case R.id.tabs1: {
			setTabSelected((TextView) mAhora);
			setTabUnSelected((TextView) mPrevision);
			setTabUnSelected((TextView) mHistorico);

			// Reusing the child found by its tag keeps its state across tab switches instead of
			// building a fresh one.
			currentFragment = (ParentFragment) mFragmentManager.findFragmentByTag("Ahora");
			if (currentFragment == null) {
				currentFragment = AhoraFragment.newInstance("Hoy", ico);
			}
			mFragmentManager.beginTransaction().replace(R.id.fragment_container_tab, currentFragment, "Ahora").commit();
			activity.setTitle(activity.getString(R.string.fragment_now));
			break;
		}

		case R.id.tabs2: {
			setTabUnSelected((TextView) mAhora);
			setTabSelected((TextView) mPrevision);
			setTabUnSelected((TextView) mHistorico);

			currentFragment = (ParentFragment) mFragmentManager.findFragmentByTag("Previsión");
			if (currentFragment == null) {
				currentFragment = PrevisionFragment.newInstance("Previsión", ico);
			}
			mFragmentManager.beginTransaction().replace(R.id.fragment_container_tab, currentFragment, "Previsión").commit();
			v.setSelected(true);
			activity.setTitle(activity.getString(R.string.fragment_prevision));
			break;
		}

		case R.id.tabs3: {
			setTabUnSelected((TextView) mAhora);
			setTabUnSelected((TextView) mPrevision);
			setTabSelected((TextView) mHistorico);

			currentFragment = (ParentFragment) mFragmentManager.findFragmentByTag("Histórico");
			if (currentFragment == null) {
				currentFragment = HistoricoFragment.newInstance("Histórico", ico);
			}
			mFragmentManager.beginTransaction().replace(R.id.fragment_container_tab, currentFragment, "Histórico").commit();
			v.setSelected(true);
			activity.setTitle(activity.getString(R.string.fragment_historical));
			break;
		}

		default:
			break;
		}
		// Runs the commit at once, so a following findFragmentByTag already sees the fragment just
		// placed.
		mFragmentManager.executePendingTransactions();
	}

	@Override
	protected boolean shouldConnectToService() {
		// The tabs need no service, so the connection callbacks are empty and getServiceClass
		// returns null.
		return false;
	}

	@Override
	protected void handleServiceConnected(IBinder binder) {
	}

	@Override
	protected void handleServiceDisconnected() {
	}

	@Override
	protected Class<?> getServiceClass() {
		return null;
	}
}
