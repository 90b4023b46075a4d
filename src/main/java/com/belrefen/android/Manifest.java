/*
 * Holds the name of the app's custom PRIVATE permission as a constant.
 */
package com.belrefen.android;

public final class Manifest {
	public static final class permission {
		public static final String PRIVATE = "com.belrefen.android.PRIVATE";
	}
}
