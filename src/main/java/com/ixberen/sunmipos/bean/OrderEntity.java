/*
 * Serializable order record filled from JSON by Gson. @SerializedName maps the wire keys oid,
 * oil_num, oil_quantity and order_time onto Java-style names, while unannotated fields use their
 * own names as keys. All values are kept as strings. Only getOrderTime adds logic: it formats the
 * stored time through TimeUtil on each read and returns a dash placeholder when no time was
 * received.
 */
package com.ixberen.sunmipos.bean;

import com.google.gson.annotations.SerializedName;
import com.ixberen.sunmipos.utils.TimeUtil;

import java.io.Serializable;

public class OrderEntity implements Serializable {

    /**
     * Gson reads key oid into orderNo; if the server key changes, change the annotation, not the
     * field name.
     */
    @SerializedName("oid")
    private String orderNo;
    @SerializedName("oil_num")
    private String oilNo;
    private String oil_gun;
    @SerializedName("oil_quantity")
    private String oilL;
    @SerializedName("order_time")
    private String orderTime;
    @SerializedName("totalFee")
    private String totalFee;
    private String oilPrice;
    private String theoryTotal;
    private String bonusMoney;
    private String oilTraded;
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOilNo() {
        return oilNo;
    }

    public void setOilNo(String oilNo) {
        this.oilNo = oilNo;
    }

    public String getOil_gun() {
        return oil_gun;
    }

    public void setOil_gun(String oil_gun) {
        this.oil_gun = oil_gun;
    }

    public String getOilL() {
        return oilL;
    }

    public void setOilL(String oilL) {
        this.oilL = oilL;
    }

    public String getOrderTime() {
        // The field keeps the raw server value and formatting happens on every read, so passing
        // getOrderTime() back into setOrderTime stores already-formatted text.
        if (orderTime != null) {
            return TimeUtil.parseTimeYMDhms(orderTime);
        }
        // Returned only when orderTime is null; an empty string is still passed to TimeUtil.
        return "----";
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getTheoryTotal() {
        return theoryTotal;
    }

    public void setTheoryTotal(String theoryTotal) {
        this.theoryTotal = theoryTotal;
    }

    public String getBonusMoney() {
        return bonusMoney;
    }

    public void setBonusMoney(String bonusMoney) {
        this.bonusMoney = bonusMoney;
    }

    public String getOilTraded() {
        return oilTraded;
    }

    public void setOilTraded(String oilTraded) {
        this.oilTraded = oilTraded;
    }

    public String getOilPrice() {
        return oilPrice;
    }

    public void setOilPrice(String oilPrice) {
        this.oilPrice = oilPrice;
    }
}
