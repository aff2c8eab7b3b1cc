package com.melmetec.services.request;

public class GetStatusOrderRequest extends BaseRequest {
    /**
     * Идентификатор заявки
     */
    public final int OrderId;

    /**
     * Широта местоположения заказчика (необязательный параметр)
     */
    public double Latitude;

    /**
     * Долгота местоположения заказчика (необязательный параметр)
     */
    public double Longitude;


    /**
     * Latitude and Longitude are optional and default to 0.0 when not set.
     */
    public GetStatusOrderRequest(int orderId) {
        super();
        OrderId = orderId;
    }
}
