/*
 * Landing screen that binds four status views to itself and passes every click on them to one
 * listener set from outside, which decides what to open. Until a listener is set, clicks do
 * nothing. It also hides the up button and inflates an empty menu.
 */
package com.rennera.security.virusguard.ui.fragments;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;

public class HomeFragment extends Fragment implements View.OnClickListener{

	private View mAppsCommand;
	private View mBatteryCommand;
	private View mNetworkCommand;
	private View mSystemCommand;	
	
	/**
	 * Receives the clicked view itself, so it can tell the four apart by view id.
	 */
	private View.OnClickListener mListener;
	
	public void setOnClickListener(View.OnClickListener listener){
		mListener = listener;
	}
	
	@Override
	protected int getContentView(){
		return R.layout.fragment_home;
	}
	
	/**
	 * Overrides the base setup so the home screen shows no up navigation.
	 */
	@Override
	public void onFragmentInitializeActionbar(){
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
	}
	
	@Override
	public void onFragmentCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_empty, menu);
	}
	
	@Override
	protected void onFragmentInitialize(){
		mAppsCommand = getView().findViewById(R.id.Apps_Status);
		mAppsCommand.setOnClickListener(this);
		
		mBatteryCommand = getView().findViewById(R.id.Battery_Status);
		mBatteryCommand.setOnClickListener(this);
		
		mNetworkCommand = getView().findViewById(R.id.Network_Status);
		mNetworkCommand.setOnClickListener(this);
		
		mSystemCommand = getView().findViewById(R.id.System_Status);
		mSystemCommand.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try{
			if (mListener != null){
				mListener.onClick(v);
			}
		}
		
		catch(Exception ex){
			ExceptionsHelper.manage(this, ex);
		}
	}
}
