/* Stand-in for Play services' ConnectionResult: the code for available services. */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
