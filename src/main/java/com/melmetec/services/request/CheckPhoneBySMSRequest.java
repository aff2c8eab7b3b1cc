/*
 * Sends a phone number with its confirmation code; the number passed in replaces the one
 * BaseRequest filled in.
 */
package com.melmetec.services.request;

public class CheckPhoneBySMSRequest extends BaseRequest {
    /**
     * Код подтверждения телефонного номера
     */
    public final String SmsCode;

    public CheckPhoneBySMSRequest(String phoneNumber, String smsCode) {
        super();
        this.PhoneNumber = phoneNumber;
        SmsCode = smsCode;
    }
}
