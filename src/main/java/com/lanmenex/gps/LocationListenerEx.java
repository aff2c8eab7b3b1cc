package com.lanmenex.gps;

import android.location.LocationListener;
import android.os.Bundle;

/**
 * LocationListener with empty provider callbacks, so that listeners override only
 * onLocationChanged.
 */
public abstract class LocationListenerEx implements LocationListener {
    /**
     * Provider changes are ignored here; a listener that must react to them overrides these.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }
}
