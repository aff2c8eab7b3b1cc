/*
 * Carries a single OnlyHash flag alongside the inherited client fields.
 */
package com.melmetec.services.request;

public class GetObjectCityNewRequest extends BaseRequest {

    public boolean OnlyHash;

    public GetObjectCityNewRequest(boolean onlyHash) {
        OnlyHash = onlyHash;
    }
}
