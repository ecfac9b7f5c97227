/*
 * Samples the receive counter on a daemon Timer and turns the difference since the previous sample
 * into bytes per second, then runs a one-shot ping and posts both results as Handler messages.
 * startSpeedTimer cancels any earlier timer first, so at most one timer is scheduled per instance.
 * The delay and period must be set before starting to take effect.
 */
package com.ixberen.sunmipos.utils;

import android.content.Context;
import android.os.Handler;

import com.ixberen.sunmipos.bean.PingNetEntity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时统计网速和ping：每个周期向handler发送 what=1（网速文本，如 "1.5 KB/s"）和 what=2（ping时间文本）
 */
public class NetSpeedTimer {

    public static final int WHAT_NET_SPEED = 1;
    public static final int WHAT_PING_TIME = 2;
    private static final String PING_HOST = "ping-host.example";

    private final Context context;
    private final NetSpeed netSpeed;
    private final Handler handler;
    private long delayTime;
    private long periodTime = 1000;
    private Timer timer;
    private long lastRxBytes;
    private long lastTime;

    public NetSpeedTimer(Context context, NetSpeed netSpeed, Handler handler) {
        this.context = context;
        this.netSpeed = netSpeed;
        this.handler = handler;
    }

    public NetSpeedTimer setDelayTime(long delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public NetSpeedTimer setPeriodTime(long periodTime) {
        this.periodTime = periodTime;
        return this;
    }

    public synchronized void startSpeedTimer() {
        stopSpeedTimer();
        // context在构造时可能还未attach（Service字段初始化），所以在这里才取uid
        final int uid = context.getApplicationInfo().uid;
        lastRxBytes = netSpeed.getNetSpeed(uid);
        lastTime = System.nanoTime();
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long rxBytes = netSpeed.getNetSpeed(uid);
                long now = System.nanoTime();
                // At least 1 ms, so a near-zero interval cannot divide by zero.
                long elapsedMs = Math.max((now - lastTime) / 1000000, 1);
                // For example 3072 new bytes over 1500 ms give 3072 * 1000 / 1500 = 2048 B/s,
                // shown as 2.0 KB/s; a counter that went down counts as 0.
                long speed = Math.max(rxBytes - lastRxBytes, 0) * 1000 / elapsedMs;
                lastRxBytes = rxBytes;
                lastTime = now;
                handler.obtainMessage(WHAT_NET_SPEED, formatSpeed(speed)).sendToTarget();

                // Runs on the timer thread and can block there, which postpones the next run; a
                // null ping time is posted when the host is unknown or does not answer.
                PingNetEntity entity = PingNet.ping(new PingNetEntity(PING_HOST, 1, 1, new StringBuffer()));
                handler.obtainMessage(WHAT_PING_TIME, entity.getPingTime()).sendToTarget();
            }
        }, delayTime, periodTime);
    }

    public synchronized void stopSpeedTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            return bytesPerSecond + " B/s";
        } else if (bytesPerSecond < 1024 * 1024) {
            // Units step at 1024, and Locale.US keeps a dot as the decimal separator on every
            // device.
            return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB/s", bytesPerSecond / (1024.0 * 1024.0));
    }
}
