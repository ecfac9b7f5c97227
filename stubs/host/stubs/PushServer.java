// Stands in for the icomet push server at push.example: the comet stream (port 8100) and its admin API (port 8000).
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Port 8100, GET /stream?cname=&seq=&token= : a chunked stream, one JSON line per message,
 * {"type":"data","cname":"p1","seq":3,"content":{"text":"..."}}, first the kept messages with seq &gt; the given seq,
 * then each new one; an empty line every half second keeps it alive. Without cname: one "error" line, then closed.
 * Port 8000: /check?cname= ("{}" or {"cname":subscribers}), /push?cname=&amp;content= (GET or form POST, answers the seq),
 * /kick[?cname=] (closes that channel's streams, or all; answers how many). Published lines and check requests go to &lt;stubs.out&gt;/push.log.
 */
public class PushServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Object LOCK = new Object();
    private static final Map<String, Chan> CHANNELS = new HashMap<>();
    private static boolean started;

    private static class Chan {
        final List<String> lines = new ArrayList<>(); // line i has seq i + 1
        final List<Object> subs = new ArrayList<>();
    }

    /** Starts both ports; false if already running here, or a port is taken (treated as running elsewhere). */
    public static synchronized boolean start() {
        if (started) {
            return false;
        }
        HttpServer stream = null;
        HttpServer admin;
        try {
            stream = HttpServer.create(new InetSocketAddress("127.0.0.1", 8100), 50);
            admin = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 50);
        } catch (IOException e) {
            if (stream != null) {
                stream.stop(0);
            }
            return false;
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "push-server");
            t.setDaemon(true);
            return t;
        });
        stream.createContext("/stream", wrap(PushServer::stream));
        admin.createContext("/check", wrap(PushServer::check));
        admin.createContext("/push", wrap(PushServer::push));
        admin.createContext("/kick", wrap(PushServer::kick));
        stream.setExecutor(pool);
        admin.setExecutor(pool);
        stream.start();
        admin.start();
        started = true;
        return true;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start() ? "push server on 127.0.0.1:8100 and :8000" : "push server ports already in use");
        Thread.sleep(Long.MAX_VALUE);
    }

    private interface Handler {
        void handle(HttpExchange ex, Map<String, String> q) throws Exception;
    }

    private static HttpHandler wrap(Handler h) {
        return ex -> {
            try {
                h.handle(ex, params(ex));
            } catch (Exception e) {
                // client went away
            } finally {
                ex.close();
            }
        };
    }

    private static Chan chan(String cname) {
        Chan c = CHANNELS.get(cname);
        if (c == null) {
            c = new Chan();
            CHANNELS.put(cname, c);
        }
        return c;
    }

    private static String line(String type, String cname, int seq, String text) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("text", text);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("cname", cname);
        m.put("seq", seq);
        m.put("content", content);
        return GSON.toJson(m);
    }

    private static void stream(HttpExchange ex, Map<String, String> q) throws Exception {
        String cname = q.get("cname");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        OutputStream os = ex.getResponseBody();
        if (cname == null || cname.isEmpty()) {
            os.write((line("error", cname, 0, "missing cname") + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object me = new Object();
        Chan ch;
        int seq;
        synchronized (LOCK) {
            ch = chan(cname);
            ch.subs.add(me);
            seq = Math.min(parseInt(q.get("seq")), ch.lines.size());
        }
        try {
            while (true) {
                StringBuilder sb = new StringBuilder();
                synchronized (LOCK) {
                    if (seq >= ch.lines.size() && ch.subs.contains(me)) {
                        LOCK.wait(500);
                    }
                    if (!ch.subs.contains(me)) {
                        return; // kicked
                    }
                    while (seq < ch.lines.size()) {
                        sb.append(ch.lines.get(seq++)).append('\n');
                    }
                }
                os.write((sb.length() > 0 ? sb.toString() : "\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
        } finally {
            synchronized (LOCK) {
                ch.subs.remove(me);
            }
        }
    }

    private static void check(HttpExchange ex, Map<String, String> q) throws IOException {
        String cname = q.get("cname");
        int n;
        synchronized (LOCK) {
            Chan c = CHANNELS.get(cname);
            n = c == null ? 0 : c.subs.size();
            Records.append("push.log", "check cname=" + cname + " subscribers=" + n);
        }
        Map<String, Integer> m = new LinkedHashMap<>();
        if (n > 0) {
            m.put(cname, n);
        }
        answer(ex, 200, GSON.toJson(m));
    }

    private static void push(HttpExchange ex, Map<String, String> q) throws IOException {
        String cname = q.get("cname");
        String content = q.get("content");
        if (cname == null || cname.isEmpty() || content == null) {
            answer(ex, 400, "cname and content required");
            return;
        }
        int seq;
        String line;
        synchronized (LOCK) {
            Chan c = chan(cname);
            seq = c.lines.size() + 1;
            line = line("data", cname, seq, content);
            c.lines.add(line);
            Records.append("push.log", line);
            LOCK.notifyAll();
        }
        answer(ex, 200, String.valueOf(seq));
    }

    private static void kick(HttpExchange ex, Map<String, String> q) throws IOException {
        String cname = q.get("cname");
        int n = 0;
        synchronized (LOCK) {
            for (Map.Entry<String, Chan> e : CHANNELS.entrySet()) {
                if (cname == null || cname.equals(e.getKey())) {
                    n += e.getValue().subs.size();
                    e.getValue().subs.clear();
                }
            }
            LOCK.notifyAll();
        }
        answer(ex, 200, String.valueOf(n));
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), q);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int r; (r = in.read(buf)) > 0; ) {
                bo.write(buf, 0, r);
            }
            parse(new String(bo.toByteArray(), StandardCharsets.UTF_8), q);
        }
        return q;
    }

    private static void parse(String s, Map<String, String> q) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            q.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static int parseInt(String s) {
        try {
            return Math.max(0, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
