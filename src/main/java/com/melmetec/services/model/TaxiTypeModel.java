/*
 * Taxi type read from JSON by short keys: numeric type, name, passenger limit, picture id and its
 * TariffModel; toString returns the name.
 */
package com.melmetec.services.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaxiTypeModel implements Serializable {

    @SerializedName("M")
    public int TaxiType ;

    @SerializedName("N")
    public String Name ;

    @SerializedName("MP")
    public int MaxPassengers ;

    @SerializedName("PI")
    public int PictureId ;

    @SerializedName("TI")
    public TariffModel TariffInfo;

    public String toString() {
        return Name ;
    }
}
