/*
 * Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult), written for
 * this app because no Maven registry serves the 2014-era library. It only carries the status code
 * the app compares against: this stand-in always reports SUCCESS and never builds a failure result.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

	/** The services are present and usable. */
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
