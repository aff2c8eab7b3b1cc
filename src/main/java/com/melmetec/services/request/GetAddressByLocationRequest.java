/*
 * Carries a latitude and longitude, both 0 until set, with the client fields.
 */
package com.melmetec.services.request;

public class GetAddressByLocationRequest extends BaseRequest {
    public double Latitude;
    public double Longitude;
}
