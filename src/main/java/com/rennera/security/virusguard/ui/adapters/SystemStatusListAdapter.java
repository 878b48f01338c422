/*
 * Lists system security checks held by the SystemSecurityService singleton, with a title and an
 * HTML-formatted explanation per row. The constructor hands the adapter to that service. Every
 * count, item and view call reads the list back from the service, so the rows follow whatever list
 * the service holds when the view redraws. With ads enabled, rows 0, 5, 10 and so on show and load
 * a native ad slot, and other rows hide it.
 */
package com.rennera.security.virusguard.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.core.SystemSecurityService;
import com.rennera.security.virusguard.helpers.AdsHelper;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;
import com.rennera.security.virusguard.model.entities.SystemInfo;

public class SystemStatusListAdapter extends BaseAdapter {
	private Context 					mContext;
	private boolean mUseNativeAds;

	private Context getContext() {
		return this.mContext;
	}


	public SystemStatusListAdapter(Context context, boolean useNativeAds) {
		super();
		
		this.mContext = context;
		this.mUseNativeAds = useNativeAds;
		// Registration comes last so the context and ad flag are already set when the service
		// receives the adapter.
		SystemSecurityService.getInstance(context).setAdapter(this);
	}


	@Override
	public int getCount() {
		return SystemSecurityService.getInstance(getContext()).getSystemResults().size();
	}

	@Override
	public Object getItem(int index) {
		return SystemSecurityService.getInstance(getContext()).getSystemResults().get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}
	
	
	@Override
	public View getView(int index, View previousView, ViewGroup parentView) {
		View 				    returnedValue = previousView;
		
		try {
			if (returnedValue==null) {
				LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				returnedValue = layoutInflater.inflate(R.layout.system_result_list_item, null);
			}
			
			SystemInfo systemInfo = (SystemInfo) getItem(index);
			
			if (systemInfo != null) {
				NativeExpressAdView nativeAdView = (NativeExpressAdView) returnedValue.findViewById(R.id.adViewExpress);
				TextView systemTitle = (TextView) returnedValue.findViewById(R.id.System_Title);
				TextView systemExplain = (TextView) returnedValue.findViewById(R.id.System_Explain);

				if (systemTitle!=null) {
					systemTitle.setText(systemInfo.title);
				}
				
				if (systemExplain!=null) {
					// The explanation is parsed as HTML, so tags such as <b> in it become styling
					// and entities are decoded rather than shown as text.
					systemExplain.setText(Html.fromHtml(systemInfo.explain));
				}
				
				returnedValue.setTag(systemInfo);

				if (shouldShowNativeAd(index)) {
					nativeAdView.setVisibility(View.VISIBLE);
					nativeAdView.loadAd(AdsHelper.getRequest());
				} else {
					// Hiding the slot on non-ad rows keeps a recycled row that once showed an ad
					// from carrying it into another position.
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
		if (this.mUseNativeAds && position % 5 == 0) {
			result = true;
		}
		return result;
	}
}
