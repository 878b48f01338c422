/*
 * Holds the full name string of one permission, C2D_MESSAGE, as a constant.
 */
package com.rennera.security.virusguard;

public final class Manifest {	
	
	public static final class permission {
		
		public static final String C2D_MESSAGE = "com.rennera.security.virusguard.permission.C2D_MESSAGE";
	}
}
