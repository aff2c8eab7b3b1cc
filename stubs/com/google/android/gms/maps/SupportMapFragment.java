/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.SupportMapFragment),
 * written for this app because no Maven registry serves the 2014-era library. Usable as a
 * <fragment class="com.google.android.gms.maps.SupportMapFragment"> in a layout; its view is a
 * plain empty View (no map is drawn). getMap() returns the same GoogleMap every time once the
 * fragment is attached, and null before.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	public final GoogleMap getMap() {
		if (mMap == null) {
			FragmentActivity activity = getActivity();
			if (activity == null) {
				return null;
			}
			mMap = new GoogleMap(this, activity.getApplicationContext());
		}
		return mMap;
	}
}
