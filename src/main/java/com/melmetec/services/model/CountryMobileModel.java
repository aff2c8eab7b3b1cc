/*
 * Country entry read from JSON keys I, N and C; toString shows the name.
 */
package com.melmetec.services.model;

import com.google.gson.annotations.SerializedName;

public class CountryMobileModel
{
    @SerializedName("I")
    public int Id ;

    @SerializedName("N")
    public String Name ;

    @SerializedName("C")
    public String Url ;

    public String toString() {
        return Name ;
    }
}
