/*
 * Serializable holder for the logged-in user's session data: account ids, login name, nickname,
 * shift number, shop name, login time and device id, all as strings, plus an int type. HttpUtils
 * reads it through the application to choose the posid sent with each signed POST. When this
 * bean's uid is non-empty, its posId is used; otherwise the device's own id is sent.
 */
package com.ixberen.sunmipos.bean;

import java.io.Serializable;

public class UserBean implements Serializable{

    private String uid;
    private String loginName;
    private String shift_num;
    private String nickname;
    private String sid;
    private String sub_id;
    private String shopName;
    private String login_time;
    private String posId;
    /**
     * Starts at 1 rather than Java's default 0, so a bean built without setType reports 1.
     */
    private int type = 1;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getShift_num() {
        return shift_num;
    }

    public void setShift_num(String shift_num) {
        this.shift_num = shift_num;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSub_id() {
        return sub_id;
    }

    public void setSub_id(String sub_id) {
        this.sub_id = sub_id;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getLogin_time() {
        return login_time;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
