/*
 * Runs the system ping binary against a host already resolved to an IP and reads its output;
 * everything ping prints, errors included, is appended to the entity's buffer.
 */
package com.ixberen.sunmipos.utils;

import com.ixberen.sunmipos.bean.PingNetEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class PingNet {

    /**
     * 先解析主机地址，再执行系统ping；平均时间写入pingTime，输出写入resultBuffer。
     * 解析失败或不通时pingTime保持null。
     */
    public static PingNetEntity ping(PingNetEntity entity) {
        String ip;
        try {
            ip = InetAddress.getByName(entity.getHost()).getHostAddress();
        } catch (UnknownHostException e) {
            entity.getResultBuffer().append("unknown host: ").append(entity.getHost()).append("\n");
            return entity;
        }
        Process process = null;
        try {
            // -c sets the packet count, -i 0.2 the interval in seconds, and -w the overall
            // deadline, so the process ends within timeOut seconds.
            process = new ProcessBuilder("ping", "-c", String.valueOf(entity.getPingCount()),
                    "-i", "0.2", "-w", String.valueOf(entity.getTimeOut()), ip)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                entity.getResultBuffer().append(line).append("\n");
                // rtt min/avg/max/mdev = 0.027/0.027/0.027/0.000 ms
                if (line.contains("min/avg/max")) {
                    // From "rtt min/avg/max/mdev = 0.027/0.031/0.040/0.005 ms" the text after '='
                    // splits on '/' into four parts, and the second, 0.031, becomes "0.031ms".
                    String[] values = line.substring(line.indexOf('=') + 1).trim().split("/");
                    entity.setPingTime(values[1] + "ms");
                }
            }
            // Output is read to the end before waitFor so the process cannot stall on a full pipe.
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return entity;
    }
}
