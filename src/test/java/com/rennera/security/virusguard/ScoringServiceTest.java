/*
 * Checks ScoringService's rules on entities built by hand, with no app installed. It covers a
 * permission's score from its name and protection level, an application's score from its
 * permissions and trust flag, and the shield drawable and colour for each stored score. The
 * helpers fill only the fields these checks need.
 */
package com.rennera.security.virusguard;

import android.content.pm.PermissionInfo;

import com.rennera.security.virusguard.core.ScoringService;
import com.rennera.security.virusguard.model.entities.AppPermissionInfo;
import com.rennera.security.virusguard.model.entities.ApplicationInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The risk rules that the scans, the lists and the notifications rest on. */
public class ScoringServiceTest extends AppHost {

	private static AppPermissionInfo permission(String name, int protectionLevel) {

		AppPermissionInfo permission = new AppPermissionInfo();
		permission.name = name;
		// The protection level goes into riskLevel, the field the permission score is expected to
		// take it from.
		permission.riskLevel = protectionLevel;

		return permission;
	}

	/**
	 * scoring is the stored score that the shield and colour checks use. The application score
	 * checks pass 0 and expect a score worked out from the permissions instead.
	 */
	private static ApplicationInfo application(boolean trusted, int scoring, AppPermissionInfo... permissions) {

		ApplicationInfo application = new ApplicationInfo();
		application.trusted = trusted;
		application.scoring = scoring;
		for(AppPermissionInfo permission : permissions) {
			application.permissions.add(permission);
		}

		return application;
	}

	@Test
	public void permissionScoreFollowsTheListsThenTheProtectionLevel() {

		ScoringService scoring = ScoringService.getInstance(app);

		// SEND_SMS is high and READ_CALENDAR medium even at normal protection, so the name lists
		// come before the level. An unlisted dangerous permission is medium, and an unlisted
		// normal one is normal.
		assertEquals(ScoringService.SCORE_LEVEL_HIGHT, scoring.getPermissionScore(permission("android.permission.SEND_SMS", PermissionInfo.PROTECTION_NORMAL)));
		assertEquals(ScoringService.SCORE_LEVEL_MEDIUM, scoring.getPermissionScore(permission("android.permission.READ_CALENDAR", PermissionInfo.PROTECTION_NORMAL)));
		assertEquals(ScoringService.SCORE_LEVEL_MEDIUM, scoring.getPermissionScore(permission("com.example.permission.NOTES", PermissionInfo.PROTECTION_DANGEROUS)));
		assertEquals(ScoringService.SCORE_LEVEL_NORMAL, scoring.getPermissionScore(permission("android.permission.INTERNET", PermissionInfo.PROTECTION_NORMAL)));
	}

	@Test
	public void applicationScoresItsRiskiestPermissionUnlessTrusted() {

		ScoringService scoring = ScoringService.getInstance(app);
		AppPermissionInfo internet = permission("android.permission.INTERNET", PermissionInfo.PROTECTION_NORMAL);
		AppPermissionInfo calendar = permission("android.permission.READ_CALENDAR", PermissionInfo.PROTECTION_NORMAL);
		AppPermissionInfo sms = permission("android.permission.SEND_SMS", PermissionInfo.PROTECTION_NORMAL);

		// An app with no permissions scores normal, not low.
		assertEquals(ScoringService.SCORE_LEVEL_NORMAL, scoring.getApplicationScore(application(false, 0)));
		assertEquals(ScoringService.SCORE_LEVEL_MEDIUM, scoring.getApplicationScore(application(false, 0, internet, calendar)));
		// SMS plus calendar scores high: the riskiest permission decides, not an average.
		assertEquals(ScoringService.SCORE_LEVEL_HIGHT, scoring.getApplicationScore(application(false, 0, sms, calendar)));
		// Trust outranks every permission, so a trusted SMS app scores normal.
		assertEquals(ScoringService.SCORE_LEVEL_NORMAL, scoring.getApplicationScore(application(true, 0, sms)));
	}

	@Test
	public void shieldAndColourOfEachScore() {

		ScoringService scoring = ScoringService.getInstance(app);
		int[] scores = { ScoringService.SCORE_LEVEL_LOW, ScoringService.SCORE_LEVEL_NORMAL, ScoringService.SCORE_LEVEL_MEDIUM, ScoringService.SCORE_LEVEL_HIGHT };
		// Each score has its own shield, but low and normal share one colour, and the medium score
		// uses the hight shield.
		int[] shields = { R.drawable.ic_shield_risk_low, R.drawable.ic_shield_risk_normal, R.drawable.ic_shield_risk_hight, R.drawable.ic_shield_risk_extreme };
		int[] colours = { R.color.permission_risk_normal, R.color.permission_risk_normal, R.color.permission_risk_medium, R.color.permission_risk_hight };

		for(int index = 0; index < scores.length; index++) {

			assertEquals(shields[index], scoring.getApplicationRiskShield(application(false, scores[index])));
			assertEquals(app.getResources().getColor(colours[index]), scoring.getApplicationColor(application(false, scores[index])));
		}
		// A trusted app shows the normal shield and colour even with a stored high score.
		assertEquals(R.drawable.ic_shield_risk_normal, scoring.getApplicationRiskShield(application(true, ScoringService.SCORE_LEVEL_HIGHT)));
		assertEquals(app.getResources().getColor(R.color.permission_risk_normal), scoring.getApplicationColor(application(true, ScoringService.SCORE_LEVEL_HIGHT)));
	}
}
