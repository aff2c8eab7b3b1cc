/*
 * Carries a selected city and an original city, together with the client id and phone number
 * inherited from BaseRequest.
 */
package com.melmetec.services.request;

public class AddCityChangeStatisticRequest extends BaseRequest {
    public final String CitySelected;
    public final String CityOriginal;

    public AddCityChangeStatisticRequest(String citySelected, String cityOriginal) {
        CitySelected = citySelected;
        CityOriginal = cityOriginal;
    }
}
