/*
 * Wraps the package manager lookups the app needs: the sorted installed apps, the package behind a
 * uid, a package's info with permissions and signatures, its label and icon, and an uninstall
 * intent. The uid-based lookups go through getPackageName. It picks the first package listed for
 * that uid and turns an empty result into NameNotFoundException. Callers therefore handle one
 * exception type for both unknown packages and unknown uids.
 */
package com.rennera.security.virusguard.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.rennera.security.virusguard.comparators.ApplicationInfoComparator;

import java.util.Collections;
import java.util.List;

/**
 * Package manager lookups shared by the services, adapters and fragments.
 */
public class ApplicationInfoHelper {

	/**
	 * The installed applications, sorted by label.
	 */
	public static List<ApplicationInfo> getInstalledApplications(Context context) {

		// Flag 0 asks for no extra metadata; the returned list is then sorted in place by
		// ApplicationInfoComparator, which needs the context to read labels.
		List<ApplicationInfo> returnedValue = context.getPackageManager().getInstalledApplications(0);
		Collections.sort(returnedValue, new ApplicationInfoComparator(context));

		return returnedValue;
	}

	/**
	 * The first package that runs under the uid.
	 */
	public static ApplicationInfo getApplicationInfo(Context context, int uid) throws PackageManager.NameNotFoundException {

		// Throws NameNotFoundException when the uid has no package, and also when that package is
		// gone by the second lookup.
		return context.getPackageManager().getApplicationInfo(getPackageName(context, uid), 0);
	}

	/**
	 * Carries the requested permissions and the signatures.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) throws PackageManager.NameNotFoundException {

		return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
	}

	public static PackageInfo getPackageInfo(Context context, int uid) throws PackageManager.NameNotFoundException {

		return getPackageInfo(context, getPackageName(context, uid));
	}

	public static String getApplicationName(Context context, PackageInfo packageInfo) {

		// loadLabel falls back to the package name when the app declares no label; toString
		// flattens a styled label to plain text.
		return packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
	}

	public static Drawable getApplicationIcon(Context context, PackageInfo packageInfo) {

		return packageInfo.applicationInfo.loadIcon(context.getPackageManager());
	}

	/**
	 * Asks the system to uninstall the package and to return a result.
	 */
	public static Intent uninstallPackahe(PackageInfo packageInfo) {

		// The package: scheme URI names the package to remove. EXTRA_RETURN_RESULT only pays off
		// if the intent is started with startActivityForResult.
		Intent returnedValue = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + packageInfo.packageName));
		returnedValue.putExtra(Intent.EXTRA_RETURN_RESULT, true);

		return returnedValue;
	}

	private static String getPackageName(Context context, int uid) throws PackageManager.NameNotFoundException {

		String[] packages = context.getPackageManager().getPackagesForUid(uid);

		// getPackagesForUid returns null for a uid with no package; null and empty both become the
		// checked exception that callers already handle.
		if (packages == null || packages.length == 0) {

			throw new PackageManager.NameNotFoundException("No package for uid " + uid);
		}

		return packages[0];
	}
}
