/*
 * Builds an about screen from HTML string resources; the links in one text view respond to taps
 * but are drawn without underline. A click on the feedback view opens a chooser for an email
 * filled in with the app name, version and device details. Each of nine rows opens a Twitter
 * profile through a view intent. No state is saved, and the fragment asks not to connect to a
 * service.
 */
package com.evratec.tumeteo.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.evratec.tumeteo.R;

public class SobreTumeteoFragment extends ParentFragment implements View.OnClickListener{

	/**
	 * Views found by id in initViews; every click target is routed through handleClick by its view
	 * id.
	 */
	private TextView tv2;
	private TextView tv4;
	private TextView tv16;
	private View tv12;
	private View ll01;
	private View ll02;
	private View ll03;
	private View ll04;
	private View ll05;
	private View ll06;
	private View ll07;
	private View ll08;
	private View ll09;
	
	public static SobreTumeteoFragment newInstance(String parentTag, int resIco) {
		SobreTumeteoFragment mFragment = new SobreTumeteoFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title is read from a string resource once the activity exists.
		activity.setTitle(activity.getApplication().getString(R.string.fragment_about_us));
	}
	
	@Override
	public void onClick(View v) {
		handleClick(v);
	}
	
	@Override
	protected int getLayoutResource(){
		return R.layout.sobre_tumeteo_fragment;
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
        tv2 = (TextView) fragment.findViewById(R.id.tv2);
        tv4 = (TextView) fragment.findViewById(R.id.tv4);
        tv16 = (TextView) fragment.findViewById(R.id.tv16);
        tv12 = fragment.findViewById(R.id.tv12);
        ll01 = fragment.findViewById(R.id.ll01);
        ll02 = fragment.findViewById(R.id.ll02);
        ll03 = fragment.findViewById(R.id.ll03);
        ll04 = fragment.findViewById(R.id.ll04);
        ll05 = fragment.findViewById(R.id.ll05);
        ll06 = fragment.findViewById(R.id.ll06);
        ll07 = fragment.findViewById(R.id.ll07);
        ll08 = fragment.findViewById(R.id.ll08);
        ll09 = fragment.findViewById(R.id.ll09);
	}

	@Override
	protected void initListeners() {
		tv12.setOnClickListener(this);
		ll01.setOnClickListener(this);
		ll02.setOnClickListener(this);
		ll03.setOnClickListener(this);
		ll04.setOnClickListener(this);
		ll05.setOnClickListener(this);
		ll06.setOnClickListener(this);
		ll07.setOnClickListener(this);
		ll08.setOnClickListener(this);
		ll09.setOnClickListener(this);
	}

	@Override
	protected void workWithViews() {
		
		// LinkMovementMethod makes the URLSpans in tv16 respond to taps.
		tv16.setMovementMethod(LinkMovementMethod.getInstance());
		Spanned tv2Span = null;
		Spannable itLinks = null;
		
		String stringTv2 = activity.getString(R.string.about_tumeteo_2);
		tv2Span = Html.fromHtml(stringTv2);
		
		String stringTv4 = activity.getString(R.string.about_tumeteo_4);
		Spanned tv4Span = Html.fromHtml(stringTv4);
		
		String stringTv16 = activity.getString(R.string.about_tumeteo_16);
		// The cast relies on Html.fromHtml returning mutable spanned text, since spans are added
		// to it below.
		itLinks = (Spannable) Html.fromHtml(stringTv16);
		
		tv2.setText(tv2Span);
		tv4.setText(tv4Span);
		// Remove the underline from the links
		URLSpan[] currentSpans = itLinks.getSpans(0, itLinks.length(), URLSpan.class);
		for(URLSpan span : currentSpans){

			itLinks.setSpan(new UnderlineSpan() {
			    @Override
			    public void updateDrawState(TextPaint tp) {
			        tp.setUnderlineText(false);
			    }
			}, itLinks.getSpanStart(span), itLinks.getSpanEnd(span), 0);
		}
		// setText copies the text, so it comes after the spans are in place.
		tv16.setText(itLinks);
			
	}

	@Override
	protected void handleClick(View v) {
		String tweetDir;
		switch (v.getId()) {
		case R.id.tv12:
			try {
				// The app's own package info supplies versionName for the subject; if it cannot be
				// found, the exception is only logged and no email is offered.
				PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// Recipient, subject and a body with manufacturer, model and API level are filled
				// in; the chooser lets the user pick which app sends it.
				emailIntent.setType("text/html");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@weather.example" });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + activity.getString(R.string.app_name) + " " + packageInfo.versionName);
				emailIntent.putExtra(Intent.EXTRA_TEXT, "Device: " + Build.MANUFACTURER + " - " + Build.MODEL + "\nAPI: " + Build.VERSION.SDK_INT);
				startActivity(Intent.createChooser(emailIntent, "Email"));
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.ll01:
			// Each row maps to one fixed profile handle.
			tweetDir = "team_member_one";
			openTwitter(tweetDir);
		break;
		
		case R.id.ll02:
			tweetDir = "team_member_two";
			openTwitter(tweetDir);
		break;
		
		case R.id.ll03:
			tweetDir = "team_member_three";
			openTwitter(tweetDir);
		break;
		
		case R.id.ll04:
			tweetDir = "company_account";
			openTwitter(tweetDir);
		break;
		
		case R.id.ll05:
			tweetDir = "team_member_five";
			openTwitter(tweetDir);
		break;
		
		case R.id.ll06:
			tweetDir = "team_member_six";
			openTwitter(tweetDir);
		break;
		
		case R.id.ll07:
			tweetDir = "team_member_seven";
			openTwitter(tweetDir);
		break;
		
		case R.id.ll08:
			tweetDir = "team_member_eight";
			openTwitter(tweetDir);
		break;
		
		case R.id.ll09:
			tweetDir = "team_member_nine";
			openTwitter(tweetDir);
		break;
		
		default:
			break;
		}
	}
	
	/**
	 * A null handle does nothing; otherwise the handle is appended to the Twitter base URL and
	 * opened with ACTION_VIEW.
	 */
	private void openTwitter(String tweetDir){
		if(tweetDir != null){
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://twitter.com/" + tweetDir));
			startActivity(i);
		}
	}
	
	@Override
	protected void saveInstance(Bundle outState) {
		
	}

	@Override
	protected void restoreInstance(Bundle savedInstance) {
	}

	@Override
	protected boolean shouldConnectToService() {
		// No service is used, so the connection callbacks are empty and getServiceClass returns
		// null.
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
