/*
 * Order status snapshot: car details, price, coordinates, supply date, state and taxi type, read
 * from JSON through short @SerializedName keys and carried between Android components as a Parcel.
 * writeToParcel and the private constructor must keep the same field order and matching read and
 * write calls.
 */
package com.melmetec.services.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class OrderStatus implements Parcelable {

    @SerializedName("CM")
	public String CarModel;

    @SerializedName("CLR")
    public String Color;

    @SerializedName("SN")
    public String StateNum;

    @SerializedName("C")
    public float Price;

    @SerializedName("LN")
    public double Longitude;

    @SerializedName("LT")
    public double Latitude;

    @SerializedName("DS")
    public Date DateSupply;

    @SerializedName("SC")
    public OrderStatusEnum Status;

    @SerializedName("TT")
    public int TaxiType ;

    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public static final Creator<OrderStatus> CREATOR = new Creator<OrderStatus>() {
        @Override
        public OrderStatus createFromParcel(Parcel inputParcel) {
            return new OrderStatus(inputParcel);
        }

        @Override
        public OrderStatus[] newArray(int size) {
            return new OrderStatus[size];
        }
    };

    public OrderStatus() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(CarModel);
        parcel.writeString(Color);
        parcel.writeString(StateNum);
        parcel.writeFloat(Price);
        parcel.writeDouble(Longitude);
        parcel.writeDouble(Latitude);
        // A null date is written as -1; the reader turns any time that is not positive into null,
        // so a date at or before the epoch also comes back as null.
        parcel.writeLong(DateSupply == null ? -1 : DateSupply.getTime());
        // A null status is written as a null value and read back as null.
        parcel.writeValue(Status != null ? Status.getId() : null);
        parcel.writeInt(TaxiType);
    }

    private OrderStatus(Parcel in) {
        CarModel = in.readString();
        Color = in.readString();
        StateNum = in.readString();
        Price = in.readFloat();
        Longitude = in.readDouble();
        Latitude = in.readDouble();

        long time = in.readLong();
        DateSupply = (time > 0 ? new Date(time) : null);

        Integer statusId = (Integer) in.readValue(null);
        // valueOfInteger never throws: an id it does not know yields Unknown, and Unknown (-1)
        // itself round-trips unchanged.
        Status = statusId != null ? OrderStatusEnum.valueOfInteger(statusId) : null;

        TaxiType = in.readInt();
    }
}
