/*
 * Carries an order id, 0 until assigned, with the client fields.
 */
package com.melmetec.services.request;

public class PerfPriceRequest extends BaseRequest {
    public int OrderId;
}
