/*
 * Names one order by id, which Gson writes under the key "OI", alongside the inherited client
 * fields.
 */
package com.melmetec.services.request;

import com.google.gson.annotations.SerializedName;

public class ClientInformedRequest extends BaseRequest {
    @SerializedName("OI")
    /**
     * Идентификатор заказа
     */
    public final int OrderId;

    public ClientInformedRequest(int id) {
        super();
        OrderId = id;
    }
}
