/*
 * Carries an order id and a message id with the inherited client fields.
 */
package com.melmetec.services.request;

public class GetChatMessageRequest extends BaseRequest {

    public GetChatMessageRequest(int orderId, int messageId) {
        OrderId = orderId;
        MessageId = messageId;
    }

    public int OrderId;
    public int MessageId;
}
