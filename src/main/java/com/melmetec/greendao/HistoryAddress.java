/*
 * Holds one row of the HISTORY_ADDRESS table as seven boxed fields, read and written by
 * HistoryAddressDao. Every field may be null, and a null is stored as SQL NULL in its column.
 */
package com.melmetec.greendao;

import java.util.Date;

/**
 * Entity mapped to table "HISTORY_ADDRESS".
 */
public class HistoryAddress {

    /**
     * Null until the row is inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private String allInfo;
    private Boolean closed;
    private Boolean rate;
    /**
     * Stored as milliseconds since the epoch in DATE_CREATE.
     */
    private Date dateCreate;
    private Boolean favorite;
    private String phone;

    public HistoryAddress() {
    }

    public HistoryAddress(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order, which readEntity relies on when it builds an entity from
     * a cursor.
     */
    public HistoryAddress(Long id, String allInfo, Boolean closed, Boolean rate, Date dateCreate, Boolean favorite, String phone) {
        this.id = id;
        this.allInfo = allInfo;
        this.closed = closed;
        this.rate = rate;
        this.dateCreate = dateCreate;
        this.favorite = favorite;
        this.phone = phone;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAllInfo() {
        return allInfo;
    }

    public void setAllInfo(String allInfo) {
        this.allInfo = allInfo;
    }

    public Boolean getClosed() {
        return closed;
    }

    public void setClosed(Boolean closed) {
        this.closed = closed;
    }

    public Boolean getRate() {
        return rate;
    }

    public void setRate(Boolean rate) {
        this.rate = rate;
    }

    public Date getDateCreate() {
        return dateCreate;
    }

    public void setDateCreate(Date dateCreate) {
        this.dateCreate = dateCreate;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
