/*
 * Gson helpers that share one Gson instance.
 */
package com.ixberen.sunmipos.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class GsonUtil {

    private static final Gson gson = new Gson();

    /**
     * json 转 对象
     */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        // Returns null for null or empty input, as Gson does.
        return gson.fromJson(json, cls);
    }

    /**
     * json数组 转 List，逐个元素按cls解析（避免泛型擦除）
     */
    public static <T> List<T> jsonToList(String json, Class<T> cls) {
        List<T> list = new ArrayList<>();
        // Throws IllegalStateException if the top-level JSON is not an array; an empty array
        // yields an empty list.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, cls));
        }
        return list;
    }
}
