/*
 * Taxi position from JSON (type, id, coordinates, busy flag, car model) with two lookups that
 * compare TaxiId alone: membership in a collection and the map Marker tied to the same taxi.
 */
package com.melmetec.services.model;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Map;

public class TaxiCoordinateItem {
    @SerializedName("TT")
    public int TaxiType ;

    @SerializedName("TI")
    public int TaxiId ;

    @SerializedName("LAT")
    public double Latitude ;

    @SerializedName("LONG")
    public double Longitude ;

    @SerializedName("B")
    public boolean IsBusy ;

    @SerializedName("CM")
    public String CarModel ;

    /**
     * Linear scan matching by TaxiId only, ignoring coordinates and state.
     */
    public boolean includes(Collection<TaxiCoordinateItem> filteredTaxi) {
        for (TaxiCoordinateItem item : filteredTaxi) {
            if (this.TaxiId == item.TaxiId) {
                return true ;
            }
        }
        return false ;
    }

    /**
     * Reverse lookup over all entries, matching by TaxiId; null for a null or empty map or when
     * nothing matches, and the first matching key in iteration order wins.
     */
    public Marker getMarker(Map<Marker, TaxiCoordinateItem> taxiByMarker) {
        if (taxiByMarker == null || taxiByMarker.size() == 0) {
            return null ;
        }

        for (Marker marker : taxiByMarker.keySet()) {
            TaxiCoordinateItem taxi = taxiByMarker.get(marker) ;
            if (this.TaxiId == taxi.TaxiId) {
                return marker ;
            }
        }
        return null ;
    }
}
