/*
 * Carries one OnlyHash flag next to the inherited client fields.
 */
package com.melmetec.services.request;

public class GetStreetCityNewRequest extends BaseRequest {

    public boolean OnlyHash;

    public GetStreetCityNewRequest(boolean onlyHash) {
        OnlyHash = onlyHash;
    }
}
