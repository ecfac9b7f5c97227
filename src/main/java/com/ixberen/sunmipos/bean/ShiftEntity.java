/*
 * Serializable shift record mapped from JSON by Gson. The keys class_num, order_num, theory_total
 * and const_total map onto Java names, class_time becomes endTime and last_start_time becomes
 * startTime, while last_classNum and text use their field names as keys. Values stay as strings,
 * and the two time getters return a three-dash placeholder when null.
 */
package com.ixberen.sunmipos.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShiftEntity implements Serializable {

    @SerializedName("class_num")
    private String classNum;
    @SerializedName("order_num")
    private String orderNum;
    @SerializedName("theory_total")
    private String theoryTotal;
    @SerializedName("const_total")
    private String constTotal;
    @SerializedName("class_time")
    private String endTime;
    private String last_classNum;
    @SerializedName("last_start_time")
    private String startTime;

    /**
     * Nested object that Gson fills from the text key; it stays null when that key is absent.
     */
    private CometDataEntity text;

    public String getLast_classNum() {
        return last_classNum;
    }

    public void setLast_classNum(String last_classNum) {
        this.last_classNum = last_classNum;
    }

    public String getStartTime() {
        // Unlike OrderEntity, the time is returned unformatted. Only null gets the placeholder, so
        // an empty string passes through.
        if (startTime != null) {
            return startTime;
        }
        return "---";
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        if (endTime != null) {
            return endTime;
        }
        return "---";
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getClassNum() {
        return classNum;
    }

    public void setClassNum(String classNum) {
        this.classNum = classNum;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getTheoryTotal() {
        return theoryTotal;
    }

    public void setTheoryTotal(String theoryTotal) {
        this.theoryTotal = theoryTotal;
    }

    public String getConstTotal() {
        return constTotal;
    }

    public void setConstTotal(String constTotal) {
        this.constTotal = constTotal;
    }

    public CometDataEntity getText() {
        return text;
    }

    public void setText(CometDataEntity text) {
        this.text = text;
    }

}
