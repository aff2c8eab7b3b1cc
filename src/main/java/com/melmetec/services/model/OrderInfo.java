/*
 * Order request that converts to and from JSON and also supports Java serialization: parse builds
 * it with Gson, toJSON writes it back, and the accessors read or set single fields. No field has
 * @SerializedName, so JSON keys equal the Java field names, including those inside each
 * OrderRoutePoint.
 */
package com.melmetec.services.model;

import com.google.gson.Gson;
import com.lanmenex.utils.Logger;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class OrderInfo implements Serializable
{
	private static final long serialVersionUID = -5605373600597582498L;

	public int Id ;

	public String Note ;

	/**
	 * Starts at 0 and keeps that value when the JSON lacks the key, because Gson uses the implicit
	 * no-argument constructor.
	 */
	public int TypeOrder = 0 ;

	public int TaxiType ;

    public Date DateSupply ;

	public int CarCount ;

	/**
	 * Long bit mask; OrderOptionsEnum.checkMask tests one option's bit against a value of this
	 * shape.
	 */
	public long OrderOptionMask ;

	public boolean IsPreOrder ;

	public int PassengersCount ;

	/**
	 * Boxed so it can be null; Gson's default settings leave null fields out of toJSON output.
	 */
	public Integer TaxiId ;

	public List<OrderRoutePoint> OrderRoutePoints ;

    /**
     * Returns null instead of throwing when Gson rejects the string; the exception is only logged,
     * so callers must check the result for null.
     */
    public static OrderInfo parse(String json) {
        OrderInfo info = null;
        Gson gson = new Gson();
        try {
            info = gson.fromJson(json, OrderInfo.class);
        }
        catch (Exception ex) {
            Logger.e(
                    OrderRoutePoint.class.getSimpleName(),
                    String.format("Error %s object creation from string \"%s\"", OrderInfo.class, json),
                    ex);
        }
        return info;
    }

    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
	}

	public List<OrderRoutePoint> getOrderRoutePoints() {
		return OrderRoutePoints;
	}

	public void setOrderRoutePoints(List<OrderRoutePoint> orderRoutePoints) {
		OrderRoutePoints = orderRoutePoints;
	}

    public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}

	public int getTypeOrder() {
		return TypeOrder;
	}

	public void setTypeOrder(int typeOrder) {
		TypeOrder = typeOrder;
	}

	public int getTaxiType() {
		return TaxiType;
	}

	public void setTaxiType(int taxiType) {
		TaxiType = taxiType;
	}

	public Date getDateSupply() {
		return DateSupply;
	}

	public void setDateSupply(Date dateSupply) {
		DateSupply = dateSupply;
	}

	public int getCarCount() {
		return CarCount;
	}

	public void setCarCount(int carCount) {
		CarCount = carCount;
	}

	public long getOrderOptionMask() {
		return OrderOptionMask;
	}

	public void setOrderOptionMask(long orderOptionMask) {
		OrderOptionMask = orderOptionMask;
	}

	public boolean isPreOrder() {
		return IsPreOrder;
	}

	public void setPreOrder(boolean isPreOrder) {
		IsPreOrder = isPreOrder;
	}
}
