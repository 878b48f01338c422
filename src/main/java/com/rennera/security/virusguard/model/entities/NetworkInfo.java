/*
 * Traffic counters for one app plus its share of the total.
 */
package com.rennera.security.virusguard.model.entities;

public class NetworkInfo extends Entity {
	
	public long totalTransfer   = 0;
	public long appTransfer     = 0;
	public long appTx           = 0;
	public long appRx           = 0;
	public ApplicationInfo applicationInfo = new ApplicationInfo();

	
	public float getPercent() {
		// Gives the app's share as a percentage: 250 of 1000 bytes gives 25.0. With totalTransfer
		// 0, float division yields Infinity or NaN instead of throwing.
		return (appTransfer / (float)totalTransfer * 100);
	}	
}
