/*
 * Reports the cumulative received-byte counter, falling back from the app UID to the whole device,
 * and to 0 when neither is available.
 */
package com.ixberen.sunmipos.utils;

import android.net.TrafficStats;

public class NetSpeed {

    /**
     * 到目前为止收到的字节数：应用的，不支持时取全部的
     */
    public long getNetSpeed(int uid) {
        long rxBytes = TrafficStats.getUidRxBytes(uid);
        if (rxBytes == TrafficStats.UNSUPPORTED) {
            rxBytes = TrafficStats.getTotalRxBytes();
        }
        return rxBytes == TrafficStats.UNSUPPORTED ? 0 : rxBytes;
    }
}
