/*
 * Feeds a list view with the permissions of one app. Each row shows a capitalized label as the
 * title of an expandable view, a description and a color swatch. The app and its permission list
 * come in through the constructor and are read on every call, so the row count tracks the list's
 * current size. When ads are enabled, a native ad slot inside every tenth row, starting at row 0,
 * is made visible and loaded, and all other rows hide it.
 */
package com.rennera.security.virusguard.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.helpers.AdsHelper;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;
import com.rennera.security.virusguard.model.entities.AppPermissionInfo;
import com.rennera.security.virusguard.model.entities.ApplicationInfo;
import com.rennera.security.virusguard.ui.views.ExpandableView;

public class ApplicationPermisionsListAdapter extends BaseAdapter {
	private Context 					mContext;
	private ApplicationInfo				mAppInfo;
	private boolean useNativeAds;

	private Context getContext() {
		return this.mContext;
	}

	public ApplicationPermisionsListAdapter(Context context, ApplicationInfo appInfo, boolean useAds) {
		super();
		
		try {
			this.mContext = context;
			this.mAppInfo = appInfo;
			this.useNativeAds = useAds;
		}
		catch (Exception exception) {
			ExceptionsHelper.manage(context, exception);
		}
	}

	
	@Override
	public int getCount() {
		// Assumes the app and its permissions list are non-null; this method has no try block, so
		// a null here throws to the caller.
		return this.mAppInfo.permissions.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mAppInfo.permissions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View 				returnedValue = convertView;
		
		try {
			if (returnedValue == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				returnedValue = layoutInflater.inflate(R.layout.app_permission_list_item, null);
			}

			AppPermissionInfo  appPermissionInfo = (AppPermissionInfo) getItem(position);
			
			if (appPermissionInfo != null) {
				NativeExpressAdView nativeAdView = (NativeExpressAdView) returnedValue.findViewById(R.id.adViewExpress);
				ExpandableView      permissionName = (ExpandableView) returnedValue.findViewById(R.id.Permission_Name);
				TextView            permissionValue = (TextView) returnedValue.findViewById(R.id.Permission_Value);
				View                permissionColor = returnedValue.findViewById(R.id.Permission_Color);
				
				permissionName.setTitle(capitalize(appPermissionInfo.label));
				permissionValue.setText(appPermissionInfo.description);
				permissionColor.setBackgroundColor(appPermissionInfo.color);

				// The else branch matters because rows are recycled: a row that showed an ad at
				// position 0 and is reused for position 3 would otherwise keep its ad visible.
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
		// Positions 0, 10, 20 and so on pass the modulo test; position 15 leaves remainder 5 and
		// gets no ad.
		if (this.useNativeAds && position % 10 == 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Upper-cases only the first character, so "read contacts" becomes "Read contacts"; a null or
	 * empty word throws, and the catch in getView hands that to ExceptionsHelper.
	 */
	private String capitalize(String word) {
	    return Character.toUpperCase(word.charAt(0)) + word.substring(1);
	}
}
