/*
 * Lists installed applications and reports the one the user taps to an outer listener. The list
 * adapter is built only once the remote config answers whether native ads are used, falling back
 * to no ads on error. The adapter is released again on detach.
 */
package com.rennera.security.virusguard.ui.fragments;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;
import com.rennera.security.virusguard.instrumentation.configuration.RemoteConfigProvider;
import com.rennera.security.virusguard.instrumentation.configuration.RemoteConfigProviderFactory;
import com.rennera.security.virusguard.model.entities.ApplicationInfo;
import com.rennera.security.virusguard.ui.adapters.InstalledAppsListAdapter;

public class InstalledAppsListFragment extends Fragment implements AdapterView.OnItemClickListener{

	/**
	 * Receives the ApplicationInfo of a tapped row; taps are ignored while it is null.
	 */
	private OnAppSelectedListener mListener;
	
	private ListView mList;
	private InstalledAppsListAdapter mAdapter;
	
	public void setOnAppSelectedListener(OnAppSelectedListener listener){
		mListener = listener;
	}
	
	@Override
	protected int getContentView(){
		return R.layout.fragment_installed_apps_list;
	}
	
	@Override
	protected int getTitle(){
		return R.string.actionbar_title_installed_apps;
	}
	
	@Override
	protected void onFragmentInitialize(){
		RemoteConfigProviderFactory.get().getBoolean(RemoteConfigProvider.USE_NATIVE_ADS, new RemoteConfigProvider.BooleanCallback() {
			@Override
			public void onValue(boolean value) {
				initialzieListView(value);
			}

			@Override
			public void onError() {
				initialzieListView(false);
			}
		});
	}

	/**
	 * The config answer can arrive after the view is gone, in which case nothing is built.
	 */
	private void initialzieListView(boolean useNativeAds) {
		if (getView() == null) {
			return;
		}

		mList = (ListView)getView().findViewById(R.id.List_InstalledApps);			
		
		if (mList != null){
			mAdapter = new InstalledAppsListAdapter(getContext(), useNativeAds);
			mList.setAdapter(mAdapter);
			mList.setOnItemClickListener(this);
		}
	}
	
	@Override
	public void onFragmentCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_apps_list, menu);
	}
	
	@Override
	protected void onFragmentDetach() {
		if (mList != null){
			mList.setAdapter(null);
			mAdapter = null;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			if (mListener != null){
				// The app comes from the row view's tag. A row without a tag produces no callback,
				// and a failing cast is reported to ExceptionsHelper.
				if (view != null && view.getTag() != null){
					mListener.OnAppSelected((ApplicationInfo)view.getTag());
				}
			}
		}
		catch(Exception ex){
			ExceptionsHelper.manage(this, ex);
		}
	}
	
	/* Listeners */
	public interface OnAppSelectedListener{
		/**
		 * Called with the app behind the tapped row.
		 */
		void OnAppSelected(ApplicationInfo app);
	}
}
