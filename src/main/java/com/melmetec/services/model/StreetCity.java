/*
 * Error code and message together with an array of StreetList entries.
 */
package com.melmetec.services.model;

public class StreetCity {
    public int ErrorCode ;
    public String ErrorMessage ;
    public StreetList[] StreetLists ;
}
