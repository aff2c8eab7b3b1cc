/*
 * Carries a city name and a country value, both fixed at construction, plus the inherited client
 * fields.
 */
package com.melmetec.services.request;

public class GetStreetCityRequest extends BaseRequest {
    /**
     * Название города
     */
    public final String City;

    /**
     * Язык получения данных
     */
    public final String Country;

    public GetStreetCityRequest(String city, String country) {
        super();
        City = city;
        Country = country;
    }
}
