/*
 * Route point of an order (street, house and object ids plus text fields) that moves three ways:
 * Java serialization, Android Parcel through CREATOR and the private Parcel constructor, and JSON
 * through parse and toJSON. The Parcel write and read sequences must list the same fields in the
 * same order with matching calls, writeValue/readValue for the boxed ids and
 * writeString/readString for text. Adding a field means changing both sides, or every later field
 * is read out of place.
 */
package com.melmetec.services.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.lanmenex.utils.Logger;

import java.io.Serializable;

public class OrderRoutePoint implements Serializable, Parcelable {
    private static final long serialVersionUID = -5605373600517582498L;

    /**
     * Required by Parcelable: createFromParcel rebuilds a point through the private constructor
     * below, and newArray supplies typed arrays.
     */
    public static final Creator<OrderRoutePoint> CREATOR = new Creator<OrderRoutePoint>() {
        @Override
        public OrderRoutePoint createFromParcel(Parcel inputParcel) {
            return new OrderRoutePoint(inputParcel);
        }

        @Override
        public OrderRoutePoint[] newArray(int size) {
            return new OrderRoutePoint[size];
        }
    };

    /**
     * Boxed so a point can lack a street, house or object id; both the Parcel path and the JSON
     * path carry such nulls through.
     */
    public Integer StreetId ;
    public Integer HouseId ;
    public String House ;
    public Integer ObjectId ;
    public String Porch ;
    public String StreetName ;

    public OrderRoutePoint() {}

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Ids are written as values, because writeInt cannot take null.
        parcel.writeValue(StreetId);
        parcel.writeValue(HouseId);
        parcel.writeString(House);

        parcel.writeValue(ObjectId);
        parcel.writeString(Porch);

        parcel.writeString(StreetName);
    }

    /**
     * Reads in the same order as writeToParcel; a null id comes back as null.
     */
    private OrderRoutePoint(Parcel in){
        StreetId = (Integer) in.readValue(null);
        HouseId = (Integer) in.readValue(null);
        House = in.readString();
        ObjectId = (Integer) in.readValue(null);
        Porch = in.readString();
        StreetName = in.readString();
    }

    /**
     * Returns null when Gson rejects the string; the failure is logged together with the offending
     * text and not rethrown.
     */
    public static OrderRoutePoint parse(String json) {
        OrderRoutePoint point = null;
        Gson gson = new Gson();
        try {
            point = gson.fromJson(json, OrderRoutePoint.class);
        }
        catch (Exception ex) {
            Logger.e(
                    OrderRoutePoint.class.getSimpleName(),
                    String.format("Error %s object creation from string \"%s\"", OrderRoutePoint.class, json),
                    ex);
        }
        return point;
    }

    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public Integer getStreetId() {
        return StreetId;
    }

    public void setStreetId(Integer streetId) {
        StreetId = streetId;
    }

    public Integer getHouseId() {
        return HouseId;
    }

    public void setHouseId(Integer houseId) {
        HouseId = houseId;
    }

    public String getHouse() {
        return House;
    }

    public void setHouse(String house) {
        House = house;
    }

    public Integer getObjectId() {
        return ObjectId;
    }

    public void setObjectId(Integer objectId) {
        ObjectId = objectId;
    }

    public String getPorch() {
        return Porch;
    }

    public void setPorch(String porch) {
        Porch = porch;
    }

    public String getStreetName() {
        return StreetName;
    }

    public void setStreetName(String streetName) {
        StreetName = streetName;
    }
}
