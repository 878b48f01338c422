/*
 * Backs the list of installed apps, reading that list from the ApplicationInfoService singleton on
 * each call rather than keeping a copy. Each row shows the app's label, a permission-count text, a
 * color swatch for its scoring and a gauge arrow that rotates to the scoring's angle. getCount and
 * getItem fall back to 0 and null when the list is missing or a call fails, and getView leaves a
 * row unbound when its item is null. With ads enabled, every fifth row from row 0 shows and loads
 * a native ad slot.
 */
package com.rennera.security.virusguard.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.core.ApplicationInfoService;
import com.rennera.security.virusguard.core.ScoringService;
import com.rennera.security.virusguard.helpers.AdsHelper;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;
import com.rennera.security.virusguard.model.entities.ApplicationInfo;

public class InstalledAppsListAdapter extends BaseAdapter {
	private Context 					mContext;
	private boolean 					mUseNativeAds;
	
	private Context getContext() {
		return this.mContext;
	}

	public InstalledAppsListAdapter(Context context, boolean useNativeAds) {
		super();
		
		this.mContext = context;
		this.mUseNativeAds = useNativeAds;
	}


	@Override
	public int getCount() {
		int count = 0;
		
		try {
			// A null list gives a count of 0; any exception is passed to ExceptionsHelper and the
			// count also stays 0.
			if (ApplicationInfoService.getInstance(getContext()).getInstalledApps() != null) {
				count = ApplicationInfoService.getInstance(getContext()).getInstalledApps().size();
			}
		}
		catch (Exception exception) {
			ExceptionsHelper.manage(getContext(), exception);
		}

		return count;
	}
	
	@Override
	public Object getItem(int position) {
		ApplicationInfo appInfo = null;
		
		try {
			// An index outside the list throws inside the try, so the method returns null instead
			// of failing, and getView then skips binding that row.
			if (ApplicationInfoService.getInstance(getContext()).getInstalledApps() != null) {
				appInfo = ApplicationInfoService.getInstance(getContext()).getInstalledApps().get(position);
			}
		}
		catch (Exception exception) {
			ExceptionsHelper.manage(getContext(), exception);
		}

		return appInfo;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View 				returnedValue = convertView;
		
		try {
			if (returnedValue==null) {
				LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				returnedValue = layoutInflater.inflate(R.layout.app_installed_list_item, null);
			}
		
			ApplicationInfo appInfo = (ApplicationInfo) getItem(position);
		
			if (appInfo != null) {
				NativeExpressAdView nativeAdView     = (NativeExpressAdView) returnedValue.findViewById(R.id.adViewExpress);
				TextView            applicationName  = (TextView) returnedValue.findViewById(R.id.Application_Name);
				TextView            permissionsCounter = (TextView) returnedValue.findViewById(R.id.Application_Permissions);
				View                gaugeView = returnedValue.findViewById(R.id.Application_GaugeArrow);
				View                permissionColor = returnedValue.findViewById(R.id.Application_Color);

				if (applicationName != null) {
					applicationName.setText(appInfo.label);
				}

				int appPermissions = appInfo.permissions.size();

				if (permissionsCounter != null) {
					String textToPrint;
					// Zero gets its own string rather than the plural resource; for 3 permissions,
					// getQuantityString picks the quantity form for 3 and formats 3 into it.
					if (appPermissions == 0) {
						textToPrint = getContext().getResources().getString(R.string.application_permissions_counter_zero);
					} else {
						textToPrint = getContext().getResources().getQuantityString(R.plurals.application_permissions_counter, appPermissions, appPermissions);
					}
					permissionsCounter.setText(textToPrint);
				}
			
				if (permissionColor != null) {
					permissionColor.setBackgroundColor(appInfo.scoringColor);
				}
			
				if (gaugeView != null) {
					// A new animation starts on every bind, so a recycled row's arrow restarts
					// from 0 and swings to the angle of the app now shown.
					gaugeView.startAnimation(getAnimation(appInfo.scoring));
				}
			
				// Stores the entry on the row so code holding only the view can get it back
				// through getTag.
				returnedValue.setTag(appInfo);

				if (shouldShowNativeAd(position)) {
					nativeAdView.setVisibility(View.VISIBLE);
					nativeAdView.loadAd(AdsHelper.getRequest());
				} else {
					nativeAdView.setVisibility(View.GONE);
				}
			}
		} 
		catch (Exception exception) {
			ExceptionsHelper.manage(getContext(), exception);
		}

		return returnedValue;
	}

	private boolean shouldShowNativeAd(int position) {
		boolean result = false;
		// Rows 0, 5, 10 and so on get an ad; row 7 leaves remainder 2 and has its slot hidden in
		// getView.
		if (this.mUseNativeAds && position % 5 == 0) {
			result = true;
		}
		return result;
	}

	// Rotates the gauge arrow to an angle matching the risk scoring.
	private Animation getAnimation(int scoring) {
		float offset;

		// Scoring NORMAL, MEDIUM and HIGHT map to 0, 45 and 90 degrees. Any other value leaves the
		// arrow at 0.
		switch (scoring) {
			case ScoringService.SCORE_LEVEL_NORMAL:
				offset = 0;
				break;
			case ScoringService.SCORE_LEVEL_MEDIUM:
				offset = 45;
				break;
			case ScoringService.SCORE_LEVEL_HIGHT:
				offset = 90;
				break;
			default:
				offset = 0;
				break;
		}
		
		// The pivot is half the arrow's width and 94% of its height, measured on the arrow itself;
		// a MEDIUM score swings it from 0 to 45 degrees about that point.
		RotateAnimation animation = new RotateAnimation(0f, offset, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.94f);
		animation.setInterpolator(new DecelerateInterpolator());
		// Filling before and after holds the arrow at 0 before the start and at the end angle once
		// the 1000 ms run ends, instead of snapping back.
		animation.setFillBefore(true);
		animation.setFillAfter(true);
		animation.setDuration(1000);
		
		return animation;
	}
}
