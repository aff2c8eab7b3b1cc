/*
 * Bare street id and name pair, without a toString override.
 */
package com.melmetec.services.model;

public class StreetList {
    public int Id ;
    public String Name ;
}
