/*
 * Lists per-app network traffic taken from the NetworkInfoService singleton, which is queried
 * afresh on each call, so the adapter holds no data of its own. Each row shows the app's label and
 * icon, its share of traffic as a percentage, and its sent and received byte counts turned into
 * text by NetworkInfoService. A value equal to TrafficStats.UNSUPPORTED shows as "-". Unlike
 * getView, getCount and getItem have no try block, so their failures reach the caller.
 */
package com.rennera.security.virusguard.ui.adapters;

import android.content.Context;
import android.net.TrafficStats;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.core.NetworkInfoService;
import com.rennera.security.virusguard.helpers.ApplicationInfoHelper;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;
import com.rennera.security.virusguard.model.entities.NetworkInfo;

public class NetworkStatsListAdapter extends BaseAdapter {
	private Context 					mContext;
	
	private Context getContext() {
		return this.mContext;
	}


	public NetworkStatsListAdapter(Context context) {
		super();
		
		this.mContext = context;
		
	}


	@Override
	public int getCount() {
		return NetworkInfoService.getInstance(getContext()).getNetworkStats().size();
	}

	@Override
	public Object getItem(int index) {
		return NetworkInfoService.getInstance(getContext()).getNetworkStats().get(index);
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
				returnedValue = layoutInflater.inflate(R.layout.network_stat_list_item, null);
			}
			
			NetworkInfo networkInfo = (NetworkInfo) getItem(index);
			
			if (networkInfo != null) {
				TextView appName = (TextView) returnedValue.findViewById(R.id.Application_Name);
				TextView appPercent = (TextView) returnedValue.findViewById(R.id.Network_Percent);
				TextView appTx = (TextView) returnedValue.findViewById(R.id.Network_Tx);
				TextView appRx = (TextView) returnedValue.findViewById(R.id.Network_Rx);
				ImageView appIcon = (ImageView) returnedValue.findViewById(R.id.Application_Icon);
				
				if (appName!=null) {
					appName.setText(networkInfo.applicationInfo.label);
				}

				if (appPercent!=null) {
					// UNSUPPORTED marks a value that is not available, and such fields show "-".
					if (networkInfo.appTransfer != TrafficStats.UNSUPPORTED) {
						// Two decimals followed by a literal percent sign: 12.5 prints as "12.50
						// %", using the default locale's decimal separator.
						appPercent.setText(String.format("%.02f %%", networkInfo.getPercent()));
					}
					else { 
						appPercent.setText("-");
					}
				}
				
				if (appTx!=null) {
					// Sent and received bytes are checked separately, so a row can show a size for
					// one and "-" for the other.
					if (networkInfo.appTx != TrafficStats.UNSUPPORTED) {
						appTx.setText(NetworkInfoService.bytes2String(getContext(), networkInfo.appTx));
					}
					else { 
						appTx.setText("-");
					}
				}

				if (appRx!=null) {
					if (networkInfo.appRx != TrafficStats.UNSUPPORTED) {
						appRx.setText(NetworkInfoService.bytes2String(getContext(), networkInfo.appRx));
					}
					else {
						appRx.setText("-");
					}
				}

				if (appIcon!=null) {
					// The icon is looked up through the app's package info on every bind, recycled
					// rows included.
					appIcon.setImageDrawable(ApplicationInfoHelper.getApplicationIcon(getContext(), networkInfo.applicationInfo.packageInfo));
				}
				
				// The tag lets code holding the row read back its NetworkInfo.
				returnedValue.setTag(networkInfo);
			}
		} 
		catch (Exception exception) {
			ExceptionsHelper.manage(getContext(), exception);
		}

		return returnedValue;
	}

}
