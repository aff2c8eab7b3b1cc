/*
 * Request naming one order by id, plus the inherited client fields.
 */
package com.melmetec.services.request;

public class CancelOrderRequest extends BaseRequest {
    /**
     * Идентификатор заявки
     */
    public final int OrderId;

    public CancelOrderRequest(int orderId) {
        OrderId = orderId;
    }
}
