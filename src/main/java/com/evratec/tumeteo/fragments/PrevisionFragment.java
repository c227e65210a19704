/*
 * Hosts the forecast tabs, today, tomorrow and week, by swapping one child fragment in
 * prevision_fragment_container through the child fragment manager. mSelected records the tab and
 * selectedFragment the shown child. Both are saved together, and after recreation mSelected comes
 * back in onCreate while selectedFragment is recovered in initViews once fm exists. Tab taps
 * either replace the container with a new child or show the existing one, then selectTab updates
 * the tab images and text colors.
 */
package com.evratec.tumeteo.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratec.tumeteo.R;

public class PrevisionFragment extends ParentFragment {

	private ImageView btHoy, btManana, btSemana;
	private TextView tvHoy, tvMan, tvSemana;
	/**
	 * Tab index: 0 for Hoy, 1 for Mañana, 2 for Semana.
	 */
	private int mSelected = 0;
	private FragmentManager fm;
	private ParentFragment selectedFragment;

	public PrevisionFragment() {
		super();
	}

	public static PrevisionFragment newInstance(String parentTag, int resIco) {
		PrevisionFragment mFragment = new PrevisionFragment();
		// supply arguments to bundle.
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.prevision_fragment;
	}

	@Override
	protected boolean shouldConnectToService() {
		return false;
	}

	@Override
	public void onClick(View v) {
		handleClick(v);
	}

	@Override
	protected Class<?> getServiceClass() {
		return null;
	}

	@Override
	protected void handleServiceConnected(IBinder binder) {

	}

	@Override
	protected void handleServiceDisconnected() {

	}

	@Override
	protected void initValues() {
		// Set in onCreate, before initViews needs it to recover the saved child fragment.
		fm = getChildFragmentManager();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		btHoy = (ImageView) fragment.findViewById(R.id.img_hoy);
		btManana = (ImageView) fragment.findViewById(R.id.img_man);
		btSemana = (ImageView) fragment.findViewById(R.id.img_semana);
		tvHoy = (TextView) fragment.findViewById(R.id.text_hoy);
		tvMan = (TextView) fragment.findViewById(R.id.text_man);
		tvSemana = (TextView) fragment.findViewById(R.id.text_semana);

		// Recovers the child stored by saveInstance under the key selectedFragment.
		if (savedInstanceState != null) {
			this.selectedFragment = (ParentFragment) fm.getFragment(
					savedInstanceState, "selectedFragment");
		}
	}

	@Override
	protected void initListeners() {
		tvHoy.setOnClickListener(this);
		tvMan.setOnClickListener(this);
		tvSemana.setOnClickListener(this);
	}

	@Override
	protected void workWithViews() {
		String mTag = "";
		// The tag comes from mSelected. When no child is found under that tag, a new HoyFragment
		// is created with the tag as its parentTag.
		if (mSelected == 0) {
			mTag = "Hoy";
		} else if (mSelected == 1) {
			mTag = "Mañana";
		} else if (mSelected == 2) {
			mTag = "Semana";
		}

		if (selectedFragment == null) {
			selectedFragment = (ParentFragment) fm.findFragmentByTag(mTag);
			if (selectedFragment == null) {
				selectedFragment = HoyFragment.newInstance(mTag, ico);
			}
		}
		selectTab(mSelected);

		fm.beginTransaction()
				.replace(R.id.prevision_fragment_container, selectedFragment,
						mTag).commit();
	}

	@Override
	protected void handleClick(View v) {

		// Tapping the tab already selected changes nothing. Otherwise the child is looked up by
		// its tag, created and put into the container if absent, or shown if it is already in the
		// manager.
		switch (v.getId()) {

		case R.id.text_hoy:
			if (mSelected != 0) {
				selectedFragment = (ParentFragment) fm
						.findFragmentByTag("Hoy");
				if (selectedFragment == null) {
					selectedFragment = HoyFragment.newInstance("Hoy", ico);
					fm.beginTransaction()
							.replace(R.id.prevision_fragment_container,
									selectedFragment, "Hoy").commit();
				} else {
					fm.beginTransaction().show(selectedFragment).commit();
				}

				mSelected = 0;
			}
			break;
		case R.id.text_man:
			if (mSelected != 1) {

				selectedFragment = (ParentFragment) fm
						.findFragmentByTag("Mañana");
				if (selectedFragment == null) {
					selectedFragment = HoyFragment.newInstance("Mañana", ico);
					fm.beginTransaction()
							.replace(R.id.prevision_fragment_container,
									selectedFragment, "Mañana").commit();
				} else {
					fm.beginTransaction().show(selectedFragment).commit();
				}

				mSelected = 1;
			}
			break;
		case R.id.text_semana:
			if (mSelected != 2) {

				selectedFragment = (ParentFragment) fm
						.findFragmentByTag("Semana");
				if (selectedFragment == null) {
					// The week fragment receives this fragment's own parentTag, not "Semana".
					selectedFragment = SemanaFragment
							.newInstance(parentTag, ico);
					fm.beginTransaction()
							.replace(R.id.prevision_fragment_container,
									selectedFragment, "Semana").commit();
				} else {
					fm.beginTransaction().show(selectedFragment).commit();
				}

				mSelected = 2;
			}
			break;

		default:
			break;
		}

		// Runs the committed transactions now, so the child is in place before the tab visuals are
		// updated.
		fm.executePendingTransactions();
		selectTab(mSelected);
	}

	/**
	 * Shows only the selected tab's image and makes its label white; the other two labels get the
	 * unselected color.
	 */
	private void selectTab(int pos) {
		switch (pos) {
		case 0:
			// img selected
			btManana.setVisibility(View.INVISIBLE);
			btSemana.setVisibility(View.INVISIBLE);
			btHoy.setVisibility(View.VISIBLE);

			// tv selected
			tvHoy.setTextColor(Color.parseColor("#ffffff"));
			tvMan.setTextColor(Color.parseColor("#525f72"));
			tvSemana.setTextColor(Color.parseColor("#525f72"));
			break;
		case 1:
			btHoy.setVisibility(View.INVISIBLE);
			btSemana.setVisibility(View.INVISIBLE);
			btManana.setVisibility(View.VISIBLE);

			tvMan.setTextColor(Color.parseColor("#ffffff"));
			tvHoy.setTextColor(Color.parseColor("#525f72"));
			tvSemana.setTextColor(Color.parseColor("#525f72"));
			break;
		case 2:
			btManana.setVisibility(View.INVISIBLE);
			btHoy.setVisibility(View.INVISIBLE);
			btSemana.setVisibility(View.VISIBLE);

			tvSemana.setTextColor(Color.parseColor("#ffffff"));
			tvHoy.setTextColor(Color.parseColor("#525f72"));
			tvMan.setTextColor(Color.parseColor("#525f72"));
			break;
		}

	}

	@Override
	protected void saveInstance(Bundle outState) {
		outState.putInt("selected", mSelected);
		// The child fragment is saved through the fragment manager so that initViews can get the
		// same instance back.
		fm.putFragment(outState, "selectedFragment", selectedFragment);
	}

	@Override
	protected void restoreInstance(Bundle savedInstance) {
		// Only the index is read here; the child fragment waits for initViews because fm is not
		// set until initValues runs after this.
		mSelected = savedInstance.getInt("selected");
	}
}
