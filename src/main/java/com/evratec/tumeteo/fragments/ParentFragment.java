/*
 * Base fragment that runs subclass hooks in a fixed lifecycle order. onAttach keeps the host
 * activity; onCreate reads the parentTag and ico arguments, restores saved state, then calls
 * initValues. onCreateView inflates getLayoutResource and calls initViews and then initListeners;
 * onActivityCreated calls workWithViews. Between onStart and onStop, subclasses that ask for it
 * stay bound to getServiceClass through mConnection.
 */
package com.evratec.tumeteo.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evratec.tumeteo.MainFragmentActivity;

public abstract class ParentFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach; the cast throws ClassCastException if the host is any other activity.
	 */
	protected MainFragmentActivity activity;

	/**
	 * Root view inflated in onCreateView; subclasses look up their views under it.
	 */
	protected ViewGroup fragment;

	protected int ico, nivel;

	protected String parentTag;

	public int getIco() {
		return ico;
	}

	public String getParentTag() {
		return parentTag;
	}

	public int getNivel() {
		return nivel;
	}

	public void setNivel(int nivel) {
		this.nivel = nivel;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments must be present, as the newInstance factories set them, or getArguments
		// returns null here.
		ico = getArguments().getInt("ico");

		parentTag = getArguments().getString("parentTag");

		// State is restored before initValues so subclasses can base their setup on restored
		// fields.
		if (savedInstanceState != null) {
			restoreInstance(savedInstanceState);
		}

		initValues();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Subclass state is written before the superclass saves its own.
		saveInstance(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		fragment = (ViewGroup) inflater.inflate(getLayoutResource(), null);

		initViews(savedInstanceState);

		initListeners();

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = (MainFragmentActivity) activity;		
	}

	@Override
	public void onStart() {
		super.onStart();
		// Binding here and unbinding in onStop keep the two calls paired on each start and stop.
		if (shouldConnectToService()) {
			Class<?> service = getServiceClass();
			getActivity().bindService(new Intent(getActivity(), service),
					mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (shouldConnectToService()) {
			getActivity().unbindService(mConnection);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		workWithViews();
	}

	/** Defines callbacks for service binding, passed to bindService() */
	protected ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			handleServiceConnected(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			handleServiceDisconnected();
		}
	};

	/**
	 * 
	 * @return true para conectarnos al Servicio onStart
	 */
	protected abstract boolean shouldConnectToService();

	/**
	 * 
	 * @return clase servicio al que conectarse
	 */
	protected abstract Class<?> getServiceClass();

	/**
	 * Maneja la conexion cuando ya hemos conectado con el Servicio
	 * 
	 * @param binder
	 */
	protected abstract void handleServiceConnected(IBinder binder);

	/**
	 * Maneja la desconexion del servicio
	 */
	protected abstract void handleServiceDisconnected();

	protected abstract int getLayoutResource();

	protected abstract void initValues();

	protected abstract void initViews(Bundle savedInstanceState);

	protected abstract void initListeners();

	protected abstract void workWithViews();

	protected abstract void handleClick(View v);

	protected abstract void saveInstance(Bundle outState);

	protected abstract void restoreInstance(Bundle savedInstance);

}
