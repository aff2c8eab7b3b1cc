/*
 * Phone check request; both constructors overwrite the inherited phone number with the one passed
 * in, and Name stays null unless it is given.
 */
package com.melmetec.services.request;

public class CheckPhoneRequest extends BaseRequest {
    /**
     * Имя клиента (необязательный параметр)
     */
    public String Name;

    public CheckPhoneRequest(String phoneNumber) {
        super();
        this.PhoneNumber = phoneNumber;
    }

    public CheckPhoneRequest(String phoneNumber, String name) {
        super();
        this.PhoneNumber = phoneNumber;
        this.Name = name;
    }
}
