/*
 * Turns a package's requested permission names into AppPermissionInfo entries for display. Each
 * entry is filled with its label, description and protection level from the package manager.
 * ScoringService then scores the entry, and it is coloured high, medium or normal by that score.
 * Last, the list is sorted with AppPermissionInfoComparator.
 */
package com.rennera.security.virusguard.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.comparators.AppPermissionInfoComparator;
import com.rennera.security.virusguard.core.ScoringService;
import com.rennera.security.virusguard.model.entities.AppPermissionInfo;
import com.rennera.security.virusguard.model.entities.ApplicationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionsHelper {

	/**
	 * One entry per requested permission, sorted by label. A permission the package manager does
	 * not know keeps its name as label and an empty description.
	 */
	public static List<AppPermissionInfo> getRequestedPermissions(Context context, ApplicationInfo applicationInfo) {

		List<AppPermissionInfo> returnedValue = new ArrayList<AppPermissionInfo>();
		// A package that requests nothing has a null array, which yields an empty list.
		String[] requestedPermissions = applicationInfo.packageInfo.requestedPermissions;

		if (requestedPermissions != null) {

			PackageManager packageManager = context.getPackageManager();
			ScoringService scoringService = ScoringService.getInstance(context);

			for(String name : requestedPermissions) {

				AppPermissionInfo permission = new AppPermissionInfo();
				permission.name = name;
				permission.label = name;
				// The defaults are set before the lookup, so the catch below only needs to log.
				permission.description = "";

				try {

					PermissionInfo permissionInfo = packageManager.getPermissionInfo(name, 0);
					permission.label = permissionInfo.loadLabel(packageManager).toString();
					CharSequence description = permissionInfo.loadDescription(packageManager);
					// loadDescription can return null when the permission has none; null is stored
					// as empty text.
					permission.description = (description != null) ? description.toString() : "";
					// The protection level is copied as is, including any flag bits.
					permission.riskLevel = permissionInfo.protectionLevel;
				} catch(PackageManager.NameNotFoundException ex) {

					LogsHelper.log(String.format("Unknown permission: %s", name));
				}

				// Scored after the lookup, so the score sees the filled-in fields.
				switch (scoringService.getPermissionScore(permission)) {

					case ScoringService.SCORE_LEVEL_HIGHT:
						permission.color = context.getResources().getColor(R.color.permission_risk_hight);
						break;

					case ScoringService.SCORE_LEVEL_MEDIUM:
						permission.color = context.getResources().getColor(R.color.permission_risk_medium);
						break;

					// Any score other than high or medium, including unknown values, gets the
					// normal colour.
					default:
						permission.color = context.getResources().getColor(R.color.permission_risk_normal);
						break;
				}

				returnedValue.add(permission);
			}

			Collections.sort(returnedValue, new AppPermissionInfoComparator());
		}

		return returnedValue;
	}
}
