/*
 * Holds this app's C2D_MESSAGE permission name as a constant.
 */
package com.syvotor.applock;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.syvotor.applock.permission.C2D_MESSAGE";
	}
}
