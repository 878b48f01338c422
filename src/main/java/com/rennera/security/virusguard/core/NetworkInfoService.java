/*
 * Collects per-app network byte counts from TrafficStats for the installed apps and keeps them in
 * a shared instance, sorted from most to least traffic. scanNetworkStats fills a list and a
 * package-name map together, using the map to skip packages already seen, and then writes the
 * grand total into every entry. getNetworkStats and getTotalTransfer read that cached result, and
 * cancelScan discards it. bytes2String formats a byte count for display.
 */
package com.rennera.security.virusguard.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;

import com.rennera.security.virusguard.comparators.NetworkInfoComparator;
import com.rennera.security.virusguard.helpers.ApplicationInfoHelper;
import com.rennera.security.virusguard.model.entities.NetworkInfo;
import com.rennera.security.virusguard.ui.fragments.ScanningFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkInfoService extends Service {

	private List<NetworkInfo> mList;
	/**
	 * Keyed by package name, so that a package already seen is not added or reported twice.
	 */
	private Map<String, NetworkInfo> mDictionary;
	private static NetworkInfoService mInstance;

	public static NetworkInfoService getInstance(Context context) {

    	if (mInstance == null) {

    		mInstance = new NetworkInfoService(context);
		}

		return mInstance;
	}

	protected NetworkInfoService(Context context) {
		super(context);
	}
	
	public long getTotalTransfer() {
		
		long returnedValue = 0;
		
		if (mList != null && mList.size() > 0) {

			// After a scan every entry holds the same grand total, so reading the first entry is
			// enough; the result is 0 before a scan or when no app had traffic.
			returnedValue = mList.get(0).totalTransfer;
		}
		
		return returnedValue;
	}
	
	public List<NetworkInfo> getNetworkStats() {
		
		return (mList != null) ? mList : new ArrayList<NetworkInfo>();
	}
	
	public void cancelScan() {
		
		if (mList != null) {
			
			mList.clear();
		}
		
		if (mDictionary != null) {
			
			mDictionary.clear();
		}
		
		mList = null;
		mDictionary = null;
	}
	
	public void scanNetworkStats(ScanningFragment.ScanTask task, ApplicationInfoService.OnScanProgressListener listener, Boolean forceScan) {
		
		// Unlike the app scan, a forced scan replaces the list and map with new objects, so lists
		// handed out earlier keep their old contents.
		if (mList == null || forceScan == true) {
			
			mList = new ArrayList<NetworkInfo>();
			mDictionary = new HashMap<String, NetworkInfo>();
		
			long totalTransfer = 0;
			
			List<ApplicationInfo> internalInstalledApps = ApplicationInfoHelper.getInstalledApplications(getContext());
			
			if (internalInstalledApps != null && internalInstalledApps.size() > 0) {
				
				for(ApplicationInfo application : internalInstalledApps) {

					try {
						
						if (task != null && task.isCancelled() == true) {
							
							break;
						} else {
							
							// Sent and received byte counts for the app's uid; each one is
							// TrafficStats.UNSUPPORTED when the device cannot count it.
							long transferedBytesOut = TrafficStats.getUidTxBytes(application.uid);
							long transferedBytesIn = TrafficStats.getUidRxBytes(application.uid);
						
							NetworkInfo networkInfo = new NetworkInfo();
							networkInfo.applicationInfo.packageInfo = ApplicationInfoHelper.getPackageInfo(getContext(), application.uid);
							networkInfo.applicationInfo.packageName = networkInfo.applicationInfo.packageInfo.packageName;
							networkInfo.applicationInfo.name = application.name;
							networkInfo.applicationInfo.label = ApplicationInfoHelper.getApplicationName(getContext(), networkInfo.applicationInfo.packageInfo);
						
							// Every count is set to UNSUPPORTED only when both directions are
							// unsupported.
							if (transferedBytesOut == TrafficStats.UNSUPPORTED && transferedBytesIn == TrafficStats.UNSUPPORTED) {
								
								networkInfo.totalTransfer = networkInfo.appTransfer = networkInfo.appTx = networkInfo.appRx = TrafficStats.UNSUPPORTED;
							} else {
				
								// This is only the running total so far; it is overwritten with
								// the grand total after the loop.
								networkInfo.totalTransfer = totalTransfer;
								networkInfo.appTransfer = transferedBytesOut + transferedBytesIn;
							
								networkInfo.appTx = transferedBytesOut;
							
								networkInfo.appRx = transferedBytesIn;
							}
								
							if (mDictionary.containsKey(networkInfo.applicationInfo.packageName) == false) {
							
								// Apps with zero traffic or unsupported counts are left out of the
								// list and the total, but they are still reported to the listener.
								if (networkInfo.appTransfer > 0 && networkInfo.appTransfer != TrafficStats.UNSUPPORTED) {
							
									totalTransfer += networkInfo.appTransfer;
						
									mList.add(networkInfo);
									mDictionary.put(networkInfo.applicationInfo.packageName, networkInfo);
								}
							
								if (listener != null) {
						
									listener.onProgress(networkInfo.applicationInfo.label);
									
									Thread.sleep(5);
								}
							}
						}
					} catch(Exception ex) {
						
						// Applications that cannot be resolved are skipped.
					}
				}
			}
			
			if (mList.size() > 0) {

				for(int index = 0; index < mList.size(); index++) {
					
					NetworkInfo info = mList.get(index);
					// Example: apps with 300 and 700 bytes each end up with totalTransfer 1000,
					// and after sorting the 700-byte app comes first.
					info.totalTransfer = totalTransfer;
				}

				Collections.sort(mList, new NetworkInfoComparator());
			}
		}
	}
	
	/**
	 * Picks a unit by size: the raw count below 1024 bytes, kilobytes below 1024 KB, megabytes
	 * otherwise, each with two decimals in the default locale. Example: 1536 gives 1.50 KB and
	 * 3145728 gives 3.00 MB. Negative counts fall into the first branch.
	 */
	public static  String bytes2String(Context context, long transferedBytes) {
		
		String returnedValue = "0";
		
		if (transferedBytes < 1024) {
			
			returnedValue = transferedBytes + " Bytes";
		} else if ((transferedBytes / 1024) < 1024) {
			
			float bytesPerKb = ((float)transferedBytes) / 1024.0f;
			returnedValue = String.format("%.02f KB", bytesPerKb);
		} else {
			
			float bytesPerKb = ((float)transferedBytes) / 1024.0f;
			float nytesPerMb = bytesPerKb / 1024.0f;
			returnedValue = String.format("%.02f MB", nytesPerMb); 
		}
		
		return returnedValue;
	}
}
