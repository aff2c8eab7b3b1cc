/*
 * Client data mapped by Gson from the short JSON keys in each @SerializedName: performers, taxi
 * types, cities, company branding, bonus, ban state, order counters and a current OrderInfo.
 */
package com.melmetec.services.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClientInfo {
    @SerializedName("PL")
    public List<PerformerInfo> PerfList ;

    /**
     * Gson runs the implicit no-argument constructor, so without a TTML key this stays an empty
     * list while the other reference fields stay null.
     */
    @SerializedName("TTML")
    public List<TaxiTypeModel> TaxiTypeList = new ArrayList<TaxiTypeModel>();

    @SerializedName("CRN")
    public String Currency;

    @SerializedName("CNL")
    public CompanyNameAndLogoModel CompanyNameAndLogoModel;

    @SerializedName("CL")
    public List<ClientCities> CityList;

    @SerializedName("B")
    public int Bonus;

    @SerializedName("DB")
    public boolean IsBanned;

    @SerializedName("IB")
    public Date DateBanned;

    @SerializedName("PB")
    public boolean PriceButton;

    @SerializedName("BD")
    public String BannedDescription;

    @SerializedName("SPC")
    public String ServicePhoneCity;

    @SerializedName("OI")
    public OrderInfo OrderInfo;

    @SerializedName("OCC")
    public int OrderCancelCount ;

    @SerializedName("OSC")
    public int OrderSuccessCount ;

    @SerializedName("V")
    public int version ;

    @SerializedName("TV")
    public int TypeVisible ;
}
