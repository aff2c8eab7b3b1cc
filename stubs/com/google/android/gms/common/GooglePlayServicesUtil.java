/*
 * Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil),
 * written for this app because no Maven registry serves the 2014-era library. The services are
 * always reported available (SUCCESS), so no error is recoverable and the error dialog is only a
 * plain message that the app never reaches.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		// Always false, unlike the real method, which is true for SERVICE_MISSING.
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (code " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
