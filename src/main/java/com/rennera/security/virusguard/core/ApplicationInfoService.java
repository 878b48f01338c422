/*
 * Builds and caches, in one shared instance, the list of installed apps wrapped as the app's own
 * ApplicationInfo entities, each filled with package data, label, requested permissions, trusted
 * flag and a risk score and color. scanInstalledApps walks the installed packages, converts each
 * through getApplicationInfo, reports each label to a progress listener and checks a ScanTask for
 * cancellation between apps. getInstalledApps reads the cached result and cancelScan drops it, so
 * the next scan rebuilds. Trusted-app queries and changes pass through to ApplicationsService's
 * ApplicarionsSet.
 */
package com.rennera.security.virusguard.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rennera.security.virusguard.helpers.ApplicationInfoHelper;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;
import com.rennera.security.virusguard.helpers.PermissionsHelper;
import com.rennera.security.virusguard.model.entities.ApplicationInfo;
import com.rennera.security.virusguard.model.services.ApplicationsService;
import com.rennera.security.virusguard.ui.fragments.ScanningFragment;

import java.util.ArrayList;
import java.util.List;

public class ApplicationInfoService extends Service {

	private List<ApplicationInfo> mInstalledAppsList;
	/**
	 * Single shared instance; getInstance creates it on the first call with that call's Context
	 * and ignores the Context on later calls.
	 */
	private static ApplicationInfoService mInstance;

	public static ApplicationInfoService getInstance(Context context) {

    	if (mInstance == null) {

    		mInstance = new ApplicationInfoService(context);
		}

		return mInstance;
	}

	protected ApplicationInfoService(Context context) {
		super(context);
	}
	
	public List<ApplicationInfo> getInstalledApps() {

		// Before any scan or after cancelScan this returns a fresh empty list that is not stored.
		return (mInstalledAppsList != null) ? mInstalledAppsList : new ArrayList<ApplicationInfo>();
	}
	
	public void cancelScan() {
		
		if (mInstalledAppsList != null) {
		
			mInstalledAppsList.clear();
		}
		
		mInstalledAppsList = null;
	}
	
	public List<ApplicationInfo> scanInstalledApps(ScanningFragment.ScanTask task, OnScanProgressListener listener, Boolean forceScann) throws PackageManager.NameNotFoundException {
		
		// A cached list is returned as is unless forceScann is true; a forced scan clears the same
		// list object, so callers holding it see it emptied and then refilled.
		if (mInstalledAppsList == null || forceScann == true) {
			
			if (mInstalledAppsList == null) {
				
				mInstalledAppsList = new ArrayList<ApplicationInfo>();
			} else {
				
				mInstalledAppsList.clear();
			}
		
			List<android.content.pm.ApplicationInfo> internalInstalledApps = ApplicationInfoHelper.getInstalledApplications(getContext());
			
			if (internalInstalledApps != null && internalInstalledApps.size() > 0) {
				
				for(android.content.pm.ApplicationInfo currentAppInfo : internalInstalledApps) {
				
					// Cancellation is checked once per app, so a cancelled scan returns a partial
					// list, and that partial list stays cached.
					if (task != null && task.isCancelled() == true) {
						break;
					}
								
					try {
						
						ApplicationInfo application = getApplicationInfo(currentAppInfo.uid);
					
						if (application != null) {
							
							mInstalledAppsList.add(application);
						
							if (listener != null) {
								
								listener.onProgress(application.label);
								
								// Short pause after each progress report, taken only when a
								// listener is present.
								Thread.sleep(5);
							}
						}
					} catch(Exception ex) {
						
						// A failure for one app is handed to ExceptionsHelper and the loop goes on
						// with the next app.
						ExceptionsHelper.manage(getContext(), ex);
					}
				}
			}
		}
		
		return mInstalledAppsList;
	}
	
	public ApplicationInfo getApplicationInfo(int uid) throws PackageManager.NameNotFoundException {
		
    	android.content.pm.ApplicationInfo internalApplicationInfo = ApplicationInfoHelper.getApplicationInfo(getContext(), uid);

    	// Field order matters: packageName is needed for packageInfo, packageInfo for label,
    	// permissions and trusted must be set before scoring because ScoringService reads them,
    	// and scoring must be set before scoringColor.
    	ApplicationInfo applicationInfo = new ApplicationInfo();
    	applicationInfo.uid = uid;
    	applicationInfo.packageName = internalApplicationInfo.packageName;
    	applicationInfo.name = internalApplicationInfo.name;
    	applicationInfo.packageInfo = ApplicationInfoHelper.getPackageInfo(getContext(), applicationInfo.packageName);
    	applicationInfo.label = ApplicationInfoHelper.getApplicationName(getContext(), applicationInfo.packageInfo);
    	applicationInfo.permissions = PermissionsHelper.getRequestedPermissions(getContext(), applicationInfo);
    	applicationInfo.trusted = ApplicationsService.getInstance(getContext()).ApplicarionsSet.isTrustedApp(applicationInfo);
    	applicationInfo.scoring = ScoringService.getInstance(getContext()).getApplicationScore(applicationInfo);
    	applicationInfo.scoringColor = ScoringService.getInstance(getContext()).getApplicationColor(applicationInfo);
    	applicationInfo.signatures = applicationInfo.packageInfo.signatures;
    	
    	return applicationInfo;
	}
	
	public boolean isTrustedApp(String packageName) {
		
		// The trusted lookup receives an entity with only packageName filled in.
		ApplicationInfo applicationInfo = new ApplicationInfo();
		applicationInfo.packageName = packageName;
		
		return isTrustedApp(applicationInfo);
	}
	
	public boolean isTrustedApp(ApplicationInfo applicationInfo) {
		
		return ApplicationsService.getInstance(getContext()).ApplicarionsSet.isTrustedApp(applicationInfo);
	}
	
	public boolean manageTrustedApp(String packageName) {
		
		ApplicationInfo applicationInfo = new ApplicationInfo();
		applicationInfo.packageName = packageName;
		
		return manageTrustedApp(applicationInfo);
	}
	
	public boolean manageTrustedApp(ApplicationInfo applicationInfo) {
		
		return ApplicationsService.getInstance(getContext()).ApplicarionsSet.saveTrustedApp(applicationInfo);
	}
	
	/**
	 * Progress callback for scans; this class, NetworkInfoService and SystemSecurityService each
	 * pass one display string per item through onProgress.
	 */
	public interface OnScanProgressListener {
		
		public abstract void onProgress(String message);
	}
}
