/*
 * Static getters and setters over SharedPreferences. Each call looks the file up again, getters
 * fall back to the supplied default, and setters save with apply.
 */
package com.ixberen.sunmipos.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 所有键值都存在同一个私有配置文件中
 */
public class SharePreferencesUtils {

    private static final String FILE_NAME = "sunmipos_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and disk in the background, so a get that follows in this
        // process already sees the value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }
}
