/*
 * Java-serializable record of an order's state: status, performer and car details, driver
 * coordinates, dates and a list of order ids.
 */
package com.melmetec.services.model;

import java.io.Serializable;
import java.util.Date;

public class StatusOrder implements Serializable {
	private static final long serialVersionUID = 5769625910428135540L;
    public int Id ;
    public OrderStatusEnum Status ;
    public int PerformerId;
    public String TaxisNumber;
    public String PerformerName;
    public String PerformerPhone;
    public String DateComing;
    public String CloseMessage;
    public boolean IsCanCanceled;
    public int[] OrdersListId;
    public double LongitudeDriver;
    public double LatitudeDriver;
    public String TaxisModel;
    /**
     * Price and DateComing are held as text, while DateSupply and DateCreate are Date objects.
     */
    public String Price;
    public Date DateSupply;
    public Date DateCreate;
    public boolean IsChat;
}
