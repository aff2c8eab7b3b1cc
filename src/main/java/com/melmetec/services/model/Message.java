/*
 * Plain message record holding an id, text, date and name.
 */
package com.melmetec.services.model;

import java.util.Date;

public class Message {
    public int Id ;
    public String Message ;
    public Date DateMessage ;
    public String Name ;
}
