/*
 * Order data from OrderInfo plus the client id and phone number, set when the object is built,
 * because this class does not extend BaseRequest.
 */
package com.melmetec.services.request;

import com.lanmenex.activity.newone.aktobe.MyApp;
import com.melmetec.client.Client;
import com.melmetec.services.model.OrderInfo;

public class CreateOrderRequest extends OrderInfo {
    private static final long serialVersionUID = -2566787729650720788L;

    /**
     * Идентификатор абонента
     */
    public String ClientId = MyApp.getInstance().getAndroidId();

    public String PhoneNumber = Client.getInstance().getPhoneNumber();

}
