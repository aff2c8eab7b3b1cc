/*
 * Base for request bodies: each new instance reads the client id and phone number from app-wide
 * singletons.
 */
package com.melmetec.services.request;

import com.lanmenex.activity.newone.aktobe.MyApp;
import com.melmetec.client.Client;

public class BaseRequest {
    /**
     * Идентификатор абонента
     */
    public String ClientId = MyApp.getInstance().getAndroidId();
    public String PhoneNumber = Client.getInstance().getPhoneNumber();


}
