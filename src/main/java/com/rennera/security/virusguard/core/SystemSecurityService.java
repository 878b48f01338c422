/*
 * Runs a device security check and keeps its findings in a shared instance: whether installs from
 * unknown sources and developer options are enabled, plus each .apk and .sh file found by walking
 * external storage. scanSystem fills the list by recursing through folders with scanFolder and
 * scanFile, reporting file names to a listener and stopping on cancellation. getSystemResults and
 * isCompleted expose the result. A BaseAdapter registered with setAdapter is notified when
 * deleteFile removes a finding, and cancelScan drops the list, the adapter and the completion
 * flag.
 */
package com.rennera.security.virusguard.core;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.BaseAdapter;

import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;
import com.rennera.security.virusguard.helpers.LogsHelper;
import com.rennera.security.virusguard.model.entities.SystemInfo;
import com.rennera.security.virusguard.ui.fragments.ScanningFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class SystemSecurityService extends Service {

	private List<SystemInfo> mList;
	/**
	 * Set false at the start of scanSystem and true at its end, including when a cached list is
	 * reused or the scan was cancelled.
	 */
	private boolean mScanCompleted = false;
	private BaseAdapter mAdapter;
	/**
	 * Counts the files examined in the current scan and decides whether to fall back to the
	 * default external storage folder.
	 */
	private int scannedFiles = 0;
	private static SystemSecurityService mInstance;
	
	public static SystemSecurityService getInstance(Context context) {

    	if (mInstance == null) {

    		mInstance = new SystemSecurityService(context);
		}

		return mInstance;
	}

	protected SystemSecurityService(Context context) {
		super(context);
	}

	public void setAdapter(BaseAdapter adapter) {
		
		mAdapter = adapter;
	}
	
	public boolean isCompleted() {
		
		return mScanCompleted;
	}
	
	public Boolean isNonPlayAppAllowed() throws Settings.SettingNotFoundException {

		Boolean returnedValue = false;
		
		try {
			
			// Any failure to read the setting, including a missing value, yields false, so the
			// declared exception does not leave this method.
			returnedValue = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS) == 1 ? true : false;    	
		} catch(Exception e) {
			
			returnedValue = false;
		}
		
		return returnedValue;
	}
	
	public Boolean isDevelopmentSettingsEnabled() throws Settings.SettingNotFoundException {

		Boolean returnedValue = false;
		
		try {
			
			returnedValue = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED) == 1 ? true : false;
		} catch(Exception e) {
			
			returnedValue = false;
		}
		
		return returnedValue;
	}

	public void gotoSecuritySettings() {
	
		Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
		getContext().startActivity(intent);
	}
	
	public void gotoDevelopmentSettings() {
		
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
		getContext().startActivity(intent);
	}
	
	public void deleteFile(String path) {
		
		// Nothing is deleted unless external storage is mounted, read-only mounts included.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {

			File file = new File(path);
		
			if (file.exists()) {
				
				boolean fileDeleted = file.delete();
				
				// A finding leaves the list only when the file was actually deleted and an adapter
				// is set; the loop stops right after the removal instead of iterating the changed
				// list further.
				if (fileDeleted == true && mAdapter != null && mList != null && mList.size() > 0) {
					
					for(SystemInfo systemInfo : mList) {
						
						if (systemInfo.path.equals(path)) {
							
							mList.remove(systemInfo);
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}
	
	public List<SystemInfo> getSystemResults() {
		
		return (mList != null) ? mList : new ArrayList<SystemInfo>();
	}
	
	/**
	 * Synchronized on the instance, as is the list update in scanFile, so a cancel cannot clear
	 * the list in the middle of an add.
	 */
	public synchronized void cancelScan() {
		
		if (mList != null) {
			
			mList.clear();
		}
		
		mAdapter = null;
		mList = null;
		
		mScanCompleted = false;
	}
	
	public void scanSystem(ScanningFragment.ScanTask task, ApplicationInfoService.OnScanProgressListener listener, Boolean force) throws Settings.SettingNotFoundException {
		
		mScanCompleted = false;
		scannedFiles = 0;
		
		// A cached list is kept unless force is true; a forced scan starts a new list.
		if (mList == null || force == true) {
			
			mList = new ArrayList<SystemInfo>(); 

			/*********************************************/
			/** Scan unknown sources and developer mode	*/
			/*********************************************/
			if (isNonPlayAppAllowed() == true) {

				mList.add(new SystemInfo(SystemInfo.TYPE_UNKNOW_SOURCES, getContext().getString(R.string.title_unknown_sources), getContext().getString(R.string.explain_unknown_sources)));
			}
			
			if (isDevelopmentSettingsEnabled() == true) {

				mList.add(new SystemInfo(SystemInfo.TYPE_DEVELOPERS_SETTINGS, getContext().getString(R.string.title_developer_options), getContext().getString(R.string.explain_developer_options)));
			}
			
			try {
			
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {

					// Each entry under /storage whose name starts with sdcard is scanned.
					File externals = new File("/storage");
				
					if (externals.exists() == true && externals.isDirectory() == true) {
						
						File[] folders = externals.listFiles(new FilenameFilter() {
							
							@Override
							public boolean accept(File dir, String filename) {
								
								return dir.isDirectory() == true && filename.startsWith("sdcard") == true;
							}
						});
						
						
						if (folders != null && folders.length > 0) {
							
							for(File folder : folders) {
							
								scanFolder(folder, task, listener);
							}// end for folder
						}
						
						
						// If those folders held no files at all, the default external storage
						// directory is scanned instead.
						if (scannedFiles == 0) {

							scanFolder(Environment.getExternalStorageDirectory(), task, listener);
						}
					} else {
						
						scanFolder(Environment.getExternalStorageDirectory(), task, listener);
					}
				}				
			} catch(Exception e) {
				
				// A failure while walking storage ends the file scan but keeps the findings
				// collected so far, and the scan is still marked complete.
				ExceptionsHelper.manage(getContext(), e);
			}
		}
		
		mScanCompleted = true;
	}
	
	private void scanFolder(File folder, ScanningFragment.ScanTask task, ApplicationInfoService.OnScanProgressListener listener) throws InterruptedException {

		// Depth-first walk; missing paths, non-directories and folders whose listFiles returns
		// null are skipped.
		if (folder != null && folder.exists() == true && folder.isDirectory() == true) {
			
			LogsHelper.log(String.format("Scanning Folder: %s", folder.getAbsolutePath()));
			
			File[] files = folder.listFiles();
			
			if (files != null && files.length > 0) {
				for(File file : files) {
					
					// Cancellation is checked for each entry at every depth, so a cancel unwinds
					// each level of the recursion in turn.
					if (task != null && task.isCancelled() == true) {
						
						break;
					} else {
						
						if (file.isDirectory() == true) {
						
							scanFolder(file, task, listener);
						} else if (file.isFile() == true) {
						
							scanFile(file, task, listener);
						}
					}
				}// end for
			}
		}// end if
	}// end scanFolder
	
	private void scanFile(File file, ScanningFragment.ScanTask task, ApplicationInfoService.OnScanProgressListener listener) throws InterruptedException {
		
		if (file != null && file.isFile() == true) {
			
			SystemInfo systemInfo = null;
			
			// Counted before the extension check, so every file counts here, not just the flagged
			// ones.
			scannedFiles++;
			String extension = extractExtension(file.getName());
			
			if (listener != null) {
				
				listener.onProgress(file.getName());
				Thread.sleep(5);
			}

			// Only .apk and .sh files become findings, and extractExtension makes the match
			// case-insensitive.
			if (extension.equals("apk") == true) {
				
				systemInfo = new SystemInfo(SystemInfo.TYPE_FILE_APK, file.getName(), getContext().getString(R.string.explain_file_dangerus, file.getAbsolutePath()), file.getAbsolutePath());
			} else if (extension.equals("sh") == true) {
				
				systemInfo = new SystemInfo(SystemInfo.TYPE_FILE_SCRIPT, file.getName(), getContext().getString(R.string.explain_file_dangerus, file.getAbsolutePath()), file.getAbsolutePath());
			}
			
			synchronized (this) {
				// cancelScan may have set mList to null while the walk was running; in that case
				// the finding is dropped.
				if (systemInfo != null && mList != null) {
				
					mList.add(systemInfo);
				}
			}
		}// end if
	}
	
	private String extractExtension(String filename) {
		
		String returnedValue = "";
		
		// Takes the text after the last dot, trimmed and lower-cased. Example: setup.APK gives
		// apk, a name without a dot gives the whole name lower-cased, and a blank name gives an
		// empty string.
		if (filename != null && filename.trim().equals("") == false) {
			
			String [] portions = filename.split("\\.");
			
			if (portions != null && portions.length > 0) {
				
				returnedValue = portions[portions.length - 1].trim().toLowerCase();
			}
		}
		
		return returnedValue;
	}
	
}
