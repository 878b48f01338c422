/*
 * Plain holder for one app permission: display text, risk level and colour.
 */
package com.rennera.security.virusguard.model.entities;

public class AppPermissionInfo extends Entity {

	public String name;
	public String description;
	public String label;
	public int riskLevel;
	public int color;
	
}
