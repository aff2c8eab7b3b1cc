/*
 * Wraps one id, which Gson writes as "I"; it does not extend BaseRequest, so it carries no client
 * fields.
 */
package com.melmetec.services.request;

import com.google.gson.annotations.SerializedName;

public class IdRequest {
    @SerializedName("I")
    public int Id;

    public IdRequest(int id) {
        Id = id;
    }

}
