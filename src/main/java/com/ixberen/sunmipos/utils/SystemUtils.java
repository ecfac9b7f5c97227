/*
 * Static device helpers: app version, a stable device id, a local IP address taken from the
 * network interfaces, and screen size. getPosId prefers the system ANDROID_ID and otherwise keeps
 * a random id in SharedPreferences through SharePreferencesUtils.
 */
package com.ixberen.sunmipos.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

public class SystemUtils {

    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * 应用版本名
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty string, not null, signals failure.
            return "";
        }
    }

    /**
     * 设备id：ANDROID_ID，没有时生成一次并保存在配置中
     */
    public static synchronized String getPosId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The method is synchronized so two threads cannot both see an empty preference and save
        // different ids.
        id = SharePreferencesUtils.getString(context, KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            // A random UUID without dashes gives 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            SharePreferencesUtils.putString(context, KEY_DEVICE_ID, id);
        }
        return id;
    }

    /**
     * 本机网络地址，取自网卡；ipType为1取IPv4，其它值取IPv6。
     * 优先非回环地址，没有时用回环地址，都没有返回""
     */
    public static String getOutNetIP(Context context, int ipType) {
        String loopback = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Keeps only addresses of the requested family: with ipType 1 an Inet6Address
                    // is skipped, and with any other value an Inet4Address is skipped.
                    if ((address instanceof Inet4Address) != (ipType == 1)) {
                        continue;
                    }
                    String ip = address.getHostAddress();
                    // Strips an IPv6 zone suffix, so "fe80::1%wlan0" becomes "fe80::1".
                    int scope = ip.indexOf('%');
                    if (scope >= 0) {
                        ip = ip.substring(0, scope);
                    }
                    if (!address.isLoopbackAddress()) {
                        return ip;
                    }
                    // Only the first loopback address seen is kept as the fallback.
                    if (loopback.isEmpty()) {
                        loopback = ip;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return loopback;
    }

    /**
     * 屏幕尺寸
     */
    public static Point getSize(Activity activity) {
        Point point = new Point();
        // getSize gives the usable display area, without system decorations such as the navigation
        // bar.
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }
}
