/*
 * Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesClient),
 * written for this app because no Maven registry serves the 2014-era library. It only declares the
 * two callback interfaces the app implements; LocationClient is the only client and it always
 * connects, so OnConnectionFailedListener is never called.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		/** Called by connect(); the hint is always null here. */
		void onConnected(Bundle connectionHint);

		/** Never called by the stand-in (the connection cannot drop). */
		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		/** Never called by the stand-in. */
		void onConnectionFailed(ConnectionResult result);
	}
}
