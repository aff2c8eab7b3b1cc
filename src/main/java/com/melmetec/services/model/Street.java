/*
 * Street id and name; toString returns the name for display.
 */
package com.melmetec.services.model;

public class Street {
    public int Id ;
    public String Name ;
    public String toString() {
        return Name ;
    }
}
