/*
 * Base class that wraps each support fragment lifecycle callback in a try block and forwards it to
 * an overridable onFragment hook. Any exception goes to ExceptionsHelper, so subclasses override
 * the hooks rather than the callbacks. A subclass names its layout through getContentView and its
 * action bar title through getTitle. The view is inflated in onCreateView, setup hooks run in
 * onViewCreated, and the title is applied on every resume.
 */
package com.rennera.security.virusguard.ui.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;

/* Base Fragment */
public abstract class Fragment extends android.support.v4.app.Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View returnedValue = null;
		
		try{
			// The hook runs first. When getContentView returns a nonzero layout, the inflated
			// layout replaces whatever the hook returned. On an exception the method returns
			// whatever was assigned before it, possibly null.
			returnedValue = onFragmentCreateView(inflater, container, savedInstanceState);
			// Needed for onCreateOptionsMenu to be called, which in turn drives
			// onFragmentCreateOptionsMenu.
			setHasOptionsMenu(true);
			
			int contentView = getContentView();
			if (contentView != 0){
				// With a null root, the layout is inflated without the container's layout
				// parameters.
				returnedValue = inflater.inflate(contentView, null);
			}
		}
		
		catch(Exception ex){
			ExceptionsHelper.manage(this, ex);
		}
		
		return returnedValue;	
	}
	
	public View onFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		try{
			// Order matters: subclasses look up views through getView in onFragmentInitialize, and
			// only then is the action bar set up. Super runs in finally even if a hook throws.
			onFragmentViewCreated(view, savedInstanceState);
			onFragmentInitialize();
			onFragmentInitializeActionbar();
		}
		
		catch(Exception ex){
			ExceptionsHelper.manage(this, ex);
		}
		
		finally{
			super.onViewCreated(view, savedInstanceState);
		}
	}
	
	public void onFragmentInitializeActionbar(){
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try{
			onFragmentCreateOptionsMenu(menu, inflater);
		}
		catch(Exception ex){
			ExceptionsHelper.manage(getContext(), ex);
		}
		finally{
			super.onCreateOptionsMenu(menu, inflater);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnedValue = false;
		try{
			// If the hook throws, false is returned, so the item counts as not handled.
			returnedValue = onFragmentOptionsItemSelected(item);
		}
		catch(Exception ex){
			ExceptionsHelper.manage(getContext(), ex);
		}
		
		return returnedValue;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		try{
			onFragmentStart();
		}
		catch(Exception ex){
			ExceptionsHelper.manage(this, ex);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();

		try{
			// The hook runs after super.onResume. The title from getTitle is then applied on every
			// resume, so each fragment shown sets its own title.
			onFragmentResume();
			
			/* Set the Title for the actionbar */
			((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getTitle());
		}
		catch(Exception ex){
			ExceptionsHelper.manage(this, ex);
		}
	}

	@Override
	public void onPause() {
		try{
			// Teardown hooks run before super, and super runs in finally whether or not the hook
			// throws.
			onFragmentPause();
		}
		catch(Exception ex){
			ExceptionsHelper.manage(this, ex);
		}
		
		finally{
			super.onPause();
		}
	}
	
	@Override
	public void onStop() {
		try{
			onFragmentStop();
		}
		catch(Exception ex){
			ExceptionsHelper.manage(this, ex);
		}
		
		finally{
			super.onStop();
		}
	}
	
	@Override
	public void onDetach() {
		try{
			onFragmentDetach();
		}
		catch(Exception ex){
			ExceptionsHelper.manage(this, ex);
		}
		
		finally{
			super.onDetach();
		}
	}

	public void onFragmentViewCreated(View view, Bundle savedInstanceState){ }
	protected void onFragmentInitialize(){ }
	public void onFragmentStart(){ }
	public void onFragmentResume(){ }
	public void onFragmentCreateOptionsMenu(Menu menu, MenuInflater inflater){ };
	/**
	 * By default this falls back to the support fragment's own handling, which reports the item as
	 * not handled.
	 */
	public boolean onFragmentOptionsItemSelected(MenuItem item){ return super.onOptionsItemSelected(item); };
	public void onFragmentPause(){ }
	public void onFragmentStop(){ }
	protected void onFragmentDetach(){ }
	/**
	 * 0 means no layout, which leaves the view from onFragmentCreateView in place.
	 */
	protected int getContentView(){ return 0; }
	protected int getTitle(){ return R.string.app_name; }
	/**
	 * The class name serves as a tag that is the same for every instance of a fragment type.
	 */
	public String getFragmentTag(){ return getClass().getName(); }
}
