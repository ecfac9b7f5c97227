/*
 * Carries ping inputs into PingNet.ping and its outputs back out. Host, count and timeout are
 * fixed at construction, while the caller-supplied StringBuffer collects output and pingTime is
 * set only when a summary line is parsed.
 */
package com.ixberen.sunmipos.bean;

/**
 * ping的参数和结果。pingTime为平均时间（如 "0.157ms"），不通时为null；resultBuffer收集ping的输出。
 */
public class PingNetEntity {

    private String host;
    private int pingCount;
    private int timeOut;    //秒
    private StringBuffer resultBuffer;
    private String pingTime;

    public PingNetEntity(String host, int pingCount, int timeOut, StringBuffer resultBuffer) {
        this.host = host;
        this.pingCount = pingCount;
        this.timeOut = timeOut;
        this.resultBuffer = resultBuffer;
    }

    public String getHost() {
        return host;
    }

    public int getPingCount() {
        return pingCount;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public StringBuffer getResultBuffer() {
        return resultBuffer;
    }

    public String getPingTime() {
        return pingTime;
    }

    public void setPingTime(String pingTime) {
        this.pingTime = pingTime;
    }
}
