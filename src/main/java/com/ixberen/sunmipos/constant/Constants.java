/*
 * Server address and port for the long-lived connection, both kept as strings.
 */
package com.ixberen.sunmipos.constant;

public class Constants {

    public static final String COMET_HOST = "http://comet-host.example"; // 长连接地址
    public static final String COMET_PORT = "8100"; //长连接端口

}
