/*
 * Tariff read from JSON by short @SerializedName keys: start price, per-minute, per-km and waiting
 * rates, outside rates, the amounts included in the start price, a flag and a hash string.
 */
package com.melmetec.services.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable because TaxiTypeModel, itself Serializable, holds it in TariffInfo.
 */
public class TariffModel implements Serializable {
    @SerializedName("N")
    public String Name ;

    @SerializedName("I")
    public long Id ;

    @SerializedName("SPR")
    public float StartPrice ;

    @SerializedName("PRM")
    public float PriceMin ;

    @SerializedName("PRK")
    public float PriceKm ;

    @SerializedName("PRW")
    public float PriceWaitMin ;

    @SerializedName("POM")
    public float PriceOutMin ;

    @SerializedName("POK")
    public float PriceOutKm ;

    @SerializedName("MSP")
    public float MinInStartPrice ;

    @SerializedName("KSP")
    public float KmInStartPrice ;

    @SerializedName("WSP")
    public float WaitMinInStartPrice ;

    @SerializedName("ICT")
    public boolean isCountTogether;

    @SerializedName("SH")
    public String Hash;
}
