/*
 * Plain data holder pairing an authorisation flag with a remaining SMS count.
 */
package com.melmetec.services.model;

public class AuthInfo {
    public boolean IsAuth ;
    public int SmsRemain ;
}
