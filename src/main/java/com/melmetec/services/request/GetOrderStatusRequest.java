/*
 * Carries one order id, which Gson writes under the key "OI".
 */
package com.melmetec.services.request;

import com.google.gson.annotations.SerializedName;

public class GetOrderStatusRequest extends BaseRequest {
    @SerializedName("OI")
    public int OrderId;

    public GetOrderStatusRequest(int orderId) {
        OrderId = orderId;
    }
}
