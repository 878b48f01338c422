/*
 * Shows one installed application: its name, version, install and update dates, icon, a gauge
 * pointing at its score, and a list of its permissions. setApplication must be called before the
 * fragment resumes, since onFragmentResume fills the views from it. The permissions list is built
 * only after the remote config answers whether to use native ads. The menu toggles the app's
 * trusted state, which rescores it and moves the gauge, or hands an uninstall request to the outer
 * click listener.
 */
package com.rennera.security.virusguard.ui.fragments;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.core.ApplicationInfoService;
import com.rennera.security.virusguard.core.ScoringService;
import com.rennera.security.virusguard.helpers.ApplicationInfoHelper;
import com.rennera.security.virusguard.helpers.CalendarHelper;
import com.rennera.security.virusguard.instrumentation.configuration.RemoteConfigProvider;
import com.rennera.security.virusguard.instrumentation.configuration.RemoteConfigProviderFactory;
import com.rennera.security.virusguard.model.entities.ApplicationInfo;
import com.rennera.security.virusguard.ui.adapters.ApplicationPermisionsListAdapter;

public class InstalledAppDetailFragment extends Fragment {

	/**
	 * Pointer angle in degrees that the next gauge animation starts from.
	 */
	private float mLastAnimation = -90f;
	private ApplicationInfo mAppInfo;
	private ListView permissionsList;
	/**
	 * Kept from onFragmentCreateOptionsMenu so commandTrustOnApp can swap the trust icon later.
	 */
	private Menu mMenu;
	
	/**
	 * Receives uninstall requests in the form of synthetic clicks.
	 */
	private View.OnClickListener mListener;
	
	
	public ApplicationInfo getApplication(){
		return mAppInfo;
	}
	
	public void setApplication(ApplicationInfo value){
		mAppInfo = value;
	}

	public void setOnClickListener(View.OnClickListener listener){
		mListener = listener;
	}
	
	@Override
	protected int getContentView(){
		return R.layout.fragment_installed_app_detail;
	}
	
	@Override
	protected int getTitle(){
		return R.string.actionbar_title_installed_apps;
	}
	
	@Override
	public void onFragmentResume() {
		
		if (getApplication() != null) {
			/* Set label */
			((TextView)getView().findViewById(R.id.Application_Name)).setText(mAppInfo.label);
			
			/* Set version */
			((TextView)getView().findViewById(R.id.Application_Version)).setText(getContext().getString(R.string.title_app_current_version, mAppInfo.packageInfo.versionName));
			
			/* Set first installation */
			((TextView)getView().findViewById(R.id.Application_FirstInstallation)).setText(getContext().getString(R.string.title_app_first_installation, CalendarHelper.getDate(getContext(), mAppInfo.packageInfo.firstInstallTime)));

			/* Set last update */
			((TextView)getView().findViewById(R.id.Application_LastUpdate)).setText(getContext().getString(R.string.title_app_last_update, CalendarHelper.getDate(getContext(), mAppInfo.packageInfo.lastUpdateTime)));
			
			/* Set Avatar */
			((ImageView)getView().findViewById(R.id.Application_Icon)).setImageDrawable(ApplicationInfoHelper.getApplicationIcon(getContext(), this.mAppInfo.packageInfo));
			
			/* Animate gauge and load list */
			mLastAnimation = -90.0f;
			// With mLastAnimation reset just above, the pointer sweeps from -90 to the score's
			// angle each time the fragment resumes.
			startAnimation();

			// The callback may arrive after the view is gone, which initializeList checks. On
			// error the list is built without native ads.
			RemoteConfigProviderFactory.get().getBoolean(RemoteConfigProvider.USE_NATIVE_ADS, new RemoteConfigProvider.BooleanCallback() {
				@Override
				public void onValue(boolean value) {
					initializeList(value);
				}

				@Override
				public void onError() {
					initializeList(false);
				}
			});
		}
	}

	/**
	 * Returns early when the view no longer exists, for example if the config answer arrives late.
	 */
	private void initializeList(boolean useNativeAds) {
		if (getView() == null) {
			return;
		}

		permissionsList = ((ListView)getView().findViewById(R.id.Application_PermisionsList));

		if (permissionsList != null){
			permissionsList.setEmptyView(getView().findViewById(android.R.id.empty));
			// A new adapter is set on each resume.
			permissionsList.setAdapter(new ApplicationPermisionsListAdapter(getContext(), this.mAppInfo, useNativeAds));
		}
	}

	private void startAnimation(){
		View view = getView().findViewById(R.id.Application_GaugeArrow);
		if (view != null) {
			view.startAnimation(getAnimation());
		}
	}

	private Animation getAnimation(){
		// Scoring maps NORMAL to -60, MEDIUM to 0 and HIGHT to 60. Any other value, LOW included,
		// stays at -90.
		float currentValue = -90f;
		
		/* Map scoring to gauge rotation */
		switch(mAppInfo.scoring){
		case ScoringService.SCORE_LEVEL_NORMAL: currentValue = -60f;break;
		case ScoringService.SCORE_LEVEL_MEDIUM: currentValue = 0f;break;
		case ScoringService.SCORE_LEVEL_HIGHT: currentValue = 60f;break;
		}
		
		// The animation starts at the previous angle. After a rescore from MEDIUM to HIGHT, the
		// pointer turns from 0 to 60 degrees instead of restarting at -90.
		RotateAnimation animation = new RotateAnimation(mLastAnimation, currentValue, RotateAnimation.RELATIVE_TO_SELF,0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.95f);		
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setFillBefore(true);
		animation.setFillAfter(true);
		animation.setDuration(1000);
		
		mLastAnimation = currentValue;
		
		return animation;		
	}

	@Override
	public void onFragmentCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_apps_detail, menu);
		mMenu = menu;
		
		if (mAppInfo != null){
			boolean isTrusted;
			isTrusted = ApplicationInfoService.getInstance(getContext()).isTrustedApp(mAppInfo);
			// The icon shows the opposite of the current state: a trusted app gets the not secure
			// icon, and an untrusted one gets the secure icon.
			if (isTrusted){
				menu.findItem(R.id.MenuCommand_TrustApp).setIcon(R.drawable.ic_action_not_secure);
			}
			else{
				menu.findItem(R.id.MenuCommand_TrustApp).setIcon(R.drawable.ic_action_secure);
			}
		}
	}
	
	@Override
	public boolean onFragmentOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.MenuCommand_UninstallApps: {

				// A throwaway view carries the app as its tag and the menu item id as its id, so
				// the listener can handle it like a click on a view with that id.
				View view = new View(getContext());
				view.setTag(mAppInfo);
				view.setId(item.getItemId());

				mListener.onClick(view);
				break;
			}

			case R.id.MenuCommand_TrustApp: {
				commandTrustOnApp();
				break;
			}

			default: return super.onFragmentOptionsItemSelected(item);
		}

		// Both handled commands report the item as consumed.
		return true;
	}
	
	@Override
	protected void onFragmentDetach() {
		if (permissionsList != null){
			// Releases the adapter when the fragment detaches.
			permissionsList.setAdapter(null);
		}
	}
 	
	private void commandTrustOnApp(){
 		if (mAppInfo != null && mMenu != null){
 			// manageTrustedApp returns the new trusted state, which is stored back on the app
 			// before rescoring.
 			mAppInfo.trusted = ApplicationInfoService.getInstance(getContext()).manageTrustedApp(mAppInfo);
 			
 			if (mAppInfo.trusted){
 				mMenu.findItem(R.id.MenuCommand_TrustApp).setIcon(R.drawable.ic_action_not_secure);
 			}
 			else{
 				mMenu.findItem(R.id.MenuCommand_TrustApp).setIcon(R.drawable.ic_action_secure);
 			}
 			
 			// Score and colour are recomputed after the trust change. The gauge then animates from
 			// its current angle to the new one.
 			mAppInfo.scoring = ScoringService.getInstance(getContext()).getApplicationScore(mAppInfo);
			mAppInfo.scoringColor = ScoringService.getInstance(getContext()).getApplicationColor(mAppInfo);
  			startAnimation();
 		}
 	}
}
