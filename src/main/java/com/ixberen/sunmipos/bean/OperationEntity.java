/*
 * Mutable holder for one operation record: order serial, network speed, balance, shop id, IP,
 * click time and type. Every field is a String with a plain getter and setter and no checks, so
 * callers convert numbers and times themselves, and every field stays null until set.
 */
package com.ixberen.sunmipos.bean;

public class OperationEntity {

    private String order_sn;
    private String net_speed;
    private String banlance;
    private String shop_id;
    private String ip;
    /**
     * Kept as raw text; nothing here parses or checks the time format.
     */
    private String click_time;
    private String type;

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getNet_speed() {
        return net_speed;
    }

    public void setNet_speed(String net_speed) {
        this.net_speed = net_speed;
    }

    public String getBanlance() {
        return banlance;
    }

    public void setBanlance(String banlance) {
        this.banlance = banlance;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getClick_time() {
        return click_time;
    }

    public void setClick_time(String click_time) {
        this.click_time = click_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
