/*
 * Picks the type of a pushed print payload by its top-level keys and deserializes it with Gson.
 */
package com.ixberen.sunmipos.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixberen.sunmipos.bean.CometDataEntity;
import com.ixberen.sunmipos.bean.OrderEntity;

/**
 * 解析推送下来的打印数据。
 */
public class SummiDataUtil {

    /**
     * 含 "oid" 的是订单（OrderEntity），含 "content" 的是打印文本（CometDataEntity）；
     * 不是 JSON 对象或两者都不是时抛异常。
     */
    public static Object getData(String data) {
        // Malformed JSON makes the parser throw before the key checks run.
        JsonObject object = new JsonParser().parse(data).getAsJsonObject();
        // oid is checked first, so an object with both keys becomes an OrderEntity.
        if (object.has("oid")) {
            return new Gson().fromJson(object, OrderEntity.class);
        }
        if (object.has("content")) {
            return new Gson().fromJson(object, CometDataEntity.class);
        }
        throw new IllegalArgumentException("unknown print data: " + data);
    }
}
