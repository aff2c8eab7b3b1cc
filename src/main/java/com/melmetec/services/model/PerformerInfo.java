/*
 * Performer with id, parent id and name; toString gives the name.
 */
package com.melmetec.services.model;

public class PerformerInfo {
    public int Id ;
    public String Name ;
    public int ParentId ;

    public String toString() {
        return Name ;
    }
}
