/*
 * Rates an app's risk from the permissions it requests and turns that rating into a shield
 * drawable and a color. Each permission is scored by its name against two fixed lists, or failing
 * those by its dangerous protection level, and the app's score is the highest of its permission
 * scores. Trusted apps skip scoring and get the normal shield and color. getInstance builds a new
 * object on every call, so no state is shared between callers.
 */
package com.rennera.security.virusguard.core;

import android.content.Context;
import android.content.pm.PermissionInfo;

import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.model.entities.AppPermissionInfo;
import com.rennera.security.virusguard.model.entities.ApplicationInfo;

public class ScoringService extends Service {
	
	/**
	 * A higher number means a higher risk; the max-taking in getApplicationScore depends on this
	 * order.
	 */
	public static final int SCORE_LEVEL_HIGHT = 4;
	public static final int SCORE_LEVEL_MEDIUM = 3;
	public static final int SCORE_LEVEL_NORMAL = 2;
	public static final int SCORE_LEVEL_LOW = 1;
	
	/**
	 * Permission names are matched exactly, and any of these scores HIGHT.
	 */
	private final String[] RISKS_HIGHT = new String[] {
		"android.permission.SEND_SMS",
		"android.permission.CALL_PHONE",
		"android.permission.CALL_PRIVILEGED",
		"android.permission.CHANGE_COMPONENT_ENABLED_STATE",
		"android.permission.DELETE_PACKAGES",
		"android.permission.INJECT_EVENTS",
		"android.permission.INSTALL_PACKAGES",
		"android.permission.PROCESS_OUTGOING_CALLS",
		"android.permission.WRITE_SMS"
	};
	
	private final String[] RISKS_MEDIUM = new String[] {
		"android.permission.CHANGE_NETWORK_STATE",
		"android.permission.DISABLE_KEYGUARD",
		"android.permission.DUMP",
		"android.permission.KILL_BACKGROUND_PROCESSES",
		"android.permission.MANAGE_ACCOUNTS",
		"android.permission.MODIFY_PHONE_STATE",
		"android.permission.READ_CALENDAR",
		"android.permission.READ_CALL_LOG",
		"android.permission.READ_EXTERNAL_STORAGE",
		"com.android.browser.permission.READ_HISTORY_BOOKMARKS",
		"android.permission.REBOOT",
		"android.permission.WRITE_CONTACTS"
	};
	
	protected ScoringService(Context context) {
		super(context);
	}
	
	public static ScoringService getInstance(Context context) {

		return new ScoringService(context);
	}
	
	public int getApplicationScore(ApplicationInfo applicationInfo) {

		// Starts at NORMAL and only moves up, so the method never returns LOW; an app with no
		// permissions, or a trusted app, scores NORMAL. Example: SEND_SMS with READ_CALENDAR gives
		// HIGHT, and READ_CALENDAR alone gives MEDIUM.
		int returnedValue = SCORE_LEVEL_NORMAL;
		
		if (applicationInfo.trusted == false && applicationInfo != null && applicationInfo.permissions != null && applicationInfo.permissions.size() > 0) {
			
			for(AppPermissionInfo permission : applicationInfo.permissions) {
			
				int permissionScore = getPermissionScore(permission);

				if (permissionScore > returnedValue) {

					returnedValue = permissionScore;
				}
			}
		}
		
		return returnedValue;
	}
	
	public int getPermissionScore(AppPermissionInfo permission) {
		
		int returnedValue = ScoringService.SCORE_LEVEL_NORMAL;
		
		// Checks run in order, so a name on both lists would score HIGHT; the protection-level
		// check applies only to names on neither list.
		if (contains(permission, RISKS_HIGHT)) {
			
			returnedValue = ScoringService.SCORE_LEVEL_HIGHT;
		} else if (contains(permission, RISKS_MEDIUM)) {
			
			returnedValue = ScoringService.SCORE_LEVEL_MEDIUM;
		} else if ((permission.riskLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
			
			returnedValue = ScoringService.SCORE_LEVEL_MEDIUM;
		} 
		
		return returnedValue;
	}
	
	public int getApplicationRiskShield(ApplicationInfo currentApp) {
		
		// Trusted apps, and scores that match no case, keep the normal shield.
		int returnedValue = R.drawable.ic_shield_risk_normal;
		
		if (currentApp.trusted == false) {
		
			// A MEDIUM score shows the drawable named for high risk, and a HIGHT score shows the
			// extreme one.
			switch (currentApp.scoring) {

				case ScoringService.SCORE_LEVEL_HIGHT:
					returnedValue = R.drawable.ic_shield_risk_extreme;
					break;

				case ScoringService.SCORE_LEVEL_MEDIUM:
					returnedValue = R.drawable.ic_shield_risk_hight;
					break;

				case ScoringService.SCORE_LEVEL_NORMAL:
					returnedValue = R.drawable.ic_shield_risk_normal;
					break;

				case ScoringService.SCORE_LEVEL_LOW:
					returnedValue = R.drawable.ic_shield_risk_low;
					break;
			}
		}
		
		return returnedValue;
	}
	
	public int getApplicationColor(ApplicationInfo app) {
		
		int returnedValue;
		
		if (app.trusted == true) {
			returnedValue = getContext().getResources().getColor(R.color.permission_risk_normal);
		} else {
			// Only HIGHT and MEDIUM get their own colors; NORMAL, LOW and any other value use the
			// normal color.
			switch (app.scoring) {
			case ScoringService.SCORE_LEVEL_HIGHT:
				returnedValue = getContext().getResources().getColor(R.color.permission_risk_hight);
				break;

			case ScoringService.SCORE_LEVEL_MEDIUM:
				returnedValue = getContext().getResources().getColor(R.color.permission_risk_medium);
				break;

			case ScoringService.SCORE_LEVEL_NORMAL:
				returnedValue = getContext().getResources().getColor(R.color.permission_risk_normal);
				break;

			case ScoringService.SCORE_LEVEL_LOW:
				returnedValue = getContext().getResources().getColor(R.color.permission_risk_normal);
				break;
			default:
				returnedValue = getContext().getResources().getColor(R.color.permission_risk_normal);
				break;
		}
		}
		
		return returnedValue;
	}

	private boolean contains(AppPermissionInfo permission, String[] permissionsList) {
		
		boolean returnedValue = false;
		
		if (permissionsList != null && permissionsList.length > 0) {
			
			for(String osPermission : permissionsList) {
				
				// Exact, case-sensitive comparison against the permission's name.
				if (permission.name.equals(osPermission)) {

					returnedValue = true;
					break;
				}
			}
		}
		
		return returnedValue;
	}
}
