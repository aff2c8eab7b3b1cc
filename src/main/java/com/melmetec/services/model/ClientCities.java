/*
 * City entry with id and coordinates, shown by its name through toString.
 */
package com.melmetec.services.model;

public class ClientCities {
    public int Id ;
    public String Name ;
    public double Latitude ;
    public double Longitude ;

    public String toString() {
        return Name ;
    }
}
