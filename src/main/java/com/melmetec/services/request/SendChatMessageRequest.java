/*
 * Carries an order id and message text with the inherited client fields.
 */
package com.melmetec.services.request;

public class SendChatMessageRequest extends BaseRequest {
    public SendChatMessageRequest(int orderId, String message) {
        OrderId = orderId;
        Message = message;
    }

    public int OrderId;
    public String Message;

}
