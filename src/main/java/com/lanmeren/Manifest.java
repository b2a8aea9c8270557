/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package com.lanmeren;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.lanmeren.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.lanmeren.googlemapsv2.permission.MAPS_RECEIVE";
	}
}
