/*
 * Priced entry with optional, boxed performer and taxi ids.
 */
package com.melmetec.services.model;

public class PricePerfList {
    public int Id ;
    public Integer PerfId ;
    public Integer TaxisId ;
    public String Name ;
    public double Price ;
}
