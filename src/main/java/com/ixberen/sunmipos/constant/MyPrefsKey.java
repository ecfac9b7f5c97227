/*
 * Key names for stored values such as login credentials, shop, shift number, device id and last
 * print time. Each constant is the literal key, so changing a string leaves values saved under the
 * old string unreachable through that constant.
 */
package com.ixberen.sunmipos.constant;

public class MyPrefsKey {

    public static final String SUBID = "sub_id"; //子账号uid
    public static final String LOGINNAME = "loginname"; //用户登录名
    public static final String SHOPNAME = "shopName";   //分店名
    public static final String LOGINPWD = "loginpwd"; //密码
    public static final String LASTPRINT_TIME = "lastPrintTime"; //最后一个单的打印时间
    public static final String PRINT_TYPE = "print_type"; //打印类型
    public static final String CLASS_NO = "class_no";//班次号
    public static final String SID = "sid";//集团id
    public static final String POSID = "posId";//设备id
    public static final String DOMAIN_NAME = "domain_name";//域名
    public static final String SHIFT_CLASS_TIME = "shift_class_time";//交接班时间
    public static final String IS_LOGIN = "is_login";//是否已经登录

}
