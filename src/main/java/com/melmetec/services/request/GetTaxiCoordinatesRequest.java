/*
 * Carries a taxi type and a taxi state, which Gson writes under the short keys "TT" and "FL", with
 * the client fields.
 */
package com.melmetec.services.request;

import com.google.gson.annotations.SerializedName;

public class GetTaxiCoordinatesRequest extends BaseRequest {
    /**
     * Тип транспортного компании
     */
    @SerializedName("TT")
    public int TaxiType;

    @SerializedName("FL")
    public int TaxiState;

    public GetTaxiCoordinatesRequest(int taxiType, int taxiState) {

        TaxiType = taxiType;
        TaxiState = taxiState;
    }
}
