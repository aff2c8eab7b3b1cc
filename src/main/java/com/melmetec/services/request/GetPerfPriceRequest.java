/*
 * Serializable request with route points, a taxi type and a long of order options; the array stays
 * null until it is assigned.
 */
package com.melmetec.services.request;

import com.melmetec.services.model.OrderRoutePoint;

import java.io.Serializable;

public class GetPerfPriceRequest extends BaseRequest implements Serializable {
    public static final long serialVersionUID = 3867477614322755759L;
    public OrderRoutePoint[] OrderRoutePoints;
    public int TaxiType;
    public long OrderOptions;
}
