/*
 * Entity for an installed app. Only packageName and trusted carry @TableField mappings, to the
 * "package" and "trusted" columns of the ApplicationInfo table.
 */
package com.rennera.security.virusguard.model.entities;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.rennera.ada.annotations.Table;
import com.rennera.ada.annotations.TableField;

import java.util.ArrayList;
import java.util.List;

@Table(name = "ApplicationInfo")
public class ApplicationInfo extends Entity {

	// PUBLIC MEMBERS
	public int uid;
	public String name;
	public String label;

	/**
	 * Queries in ApplicationsObjectSet filter on the column name "package", not on the field name.
	 */
	@TableField(datatype = 7, name = "package", required = true)
	public String packageName;

	public PackageInfo packageInfo;
	public Signature[] signatures;

    public int scoring;
    public int scoringColor;

    /**
     * A new record starts untrusted, so the first saveTrustedApp toggle makes it true.
     */
    @TableField(datatype = 1, name = "trusted", required = true)
    public boolean trusted = false;

	public List<AppPermissionInfo> permissions = new ArrayList<AppPermissionInfo>();

}
