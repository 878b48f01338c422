/*
 * Orders AppPermissionInfo objects alphabetically by their label field, for sorting permission
 * lists.
 */
package com.rennera.security.virusguard.comparators;

import com.rennera.security.virusguard.model.entities.AppPermissionInfo;

import java.util.Comparator;

public class AppPermissionInfoComparator implements Comparator<AppPermissionInfo> {

	@Override
	public int compare(AppPermissionInfo first, AppPermissionInfo second) {
		
		// String.compareTo is case-sensitive, so uppercase labels sort before lowercase ones.
		return first.label.compareTo(second.label);
	}

}
