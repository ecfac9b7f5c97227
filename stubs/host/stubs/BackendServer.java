// Stand-in for the POS backend (pos.example: login, selectorders, selectmoney, addprint, changebanlance, logout, clicklog)
// and for the QR code service qr.liantu.com/api.php. Data from stubs/backend-data.json, kept in memory.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class BackendServer {

    static class Shop { String sid; String shop_name; List<String> shift_text; }
    static class User { String uid; String login_name; String password; String nickname; String sub_id; int type; String domain_name; }
    static class Shift { String sub_id; String shift_num; String start_time; String end_time; }
    static class Order {
        String sub_id, oid, oil_num, oil_gun, oil_quantity, order_time, totalFee, oilPrice, theoryTotal, bonusMoney, oilTraded, phone;
    }
    static class Data {
        Map<String, String> apps;
        Map<String, Shop> shops;
        List<User> users;
        List<Shift> shifts;
        List<Order> orders;
    }

    private static HttpServer server;

    private final Gson gson = new Gson();
    private final Data data;

    private BackendServer() throws IOException {
        File file = new File(System.getProperty("stubs.data", "stubs/backend-data.json"));
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            data = gson.fromJson(in, Data.class);
        }
    }

    /** Starts the server on 127.0.0.1:80; false when it runs already (here, in another class loader or another process). */
    public static synchronized boolean start() {
        if (server != null) return false;
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            return false;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        try {
            final BackendServer backend = new BackendServer();
            s.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    backend.handle(exchange);
                }
            });
        } catch (IOException e) {
            s.stop(0);
            throw new RuntimeException(e);
        }
        s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }
        }));
        // Started from a daemon thread, so the dispatcher thread is a daemon too and a test JVM can end.
        final HttpServer started = s;
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                started.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        server = s;
        return true;
    }

    public static void main(String[] args) throws InterruptedException {
        if (!start()) {
            System.out.println("port 80 is already in use: backend running elsewhere");
            return;
        }
        System.out.println("backend stand-in on 127.0.0.1:80");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            try (InputStream in = exchange.getRequestBody()) {
                parseForm(new String(readAll(in), StandardCharsets.UTF_8), params);
            }
            if ("api.php".equals(endpoint)) {
                record(endpoint, params, 0, "");
                send(exchange, 200, "image/png", qrPng(params.get("text") == null ? "" : params.get("text")));
                return;
            }
            JsonObject answer;
            synchronized (this) {
                answer = answer(endpoint, params);
                record(endpoint, params, answer.get("errNo").getAsInt(), answer.get("msg").getAsString());
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String endpoint, Map<String, String> p) {
        String secret = p.get("appid") == null ? null : data.apps.get(p.get("appid"));
        String uid = p.get("uid") == null ? "" : p.get("uid");
        if (secret == null || p.get("token") == null
                || !p.get("token").equalsIgnoreCase(md5(p.get("appid") + secret + p.get("time") + endpoint + uid))) {
            return reply(-1, "签名错误", null);
        }
        switch (endpoint) {
            case "login": return login(p);
            case "selectorders": return selectOrders(p);
            case "selectmoney": return selectMoney(p);
            case "addprint": return addPrint(p);
            case "changebanlance": return closeShift(p, false);
            case "logout": return closeShift(p, true);
            case "clicklog": return clickLog(p);
            default: return reply(-1, "接口不存在", null);
        }
    }

    private JsonObject login(Map<String, String> p) {
        User user = null;
        for (User u : data.users) {
            if (u.login_name.equals(p.get("username"))) user = u;
        }
        if (user == null || !user.password.equals(p.get("password"))) return reply(-1, "用户名或密码错误", null);
        Shift shift = currentShift(user.sub_id);
        if (shift.end_time != null) {
            Shift reopened = new Shift();
            reopened.sub_id = shift.sub_id;
            reopened.shift_num = shift.shift_num;
            reopened.start_time = now();
            data.shifts.add(reopened);
            shift = reopened;
        }
        Shop shop = data.shops.get(user.sub_id);
        JsonObject r = new JsonObject();
        r.addProperty("uid", user.uid);
        r.addProperty("login_name", user.login_name);
        r.addProperty("nickname", user.nickname);
        r.addProperty("shift_num", shift.shift_num);
        r.addProperty("sid", shop.sid);
        r.addProperty("sub_id", user.sub_id);
        r.addProperty("login_time", shift.start_time);
        r.addProperty("shop_name", shop.shop_name);
        r.addProperty("type", user.type);
        if (user.domain_name != null) r.addProperty("domain_name", user.domain_name);
        return reply(0, "登录成功", r);
    }

    private JsonObject selectOrders(Map<String, String> p) {
        List<Order> list = ordersFrom(p.get("sub_id"), p.get("start_time"));
        Collections.sort(list, new Comparator<Order>() {
            @Override
            public int compare(Order a, Order b) {
                return Long.compare(Long.parseLong(b.order_time), Long.parseLong(a.order_time));
            }
        });
        int r, page;
        try {
            r = Integer.parseInt(p.get("r"));
            page = Integer.parseInt(p.get("page"));
        } catch (NumberFormatException e) {
            return reply(-1, "分页参数错误", null);
        }
        JsonArray array = new JsonArray();
        for (int i = Math.max(0, (page - 1) * r); i < Math.min(list.size(), page * r); i++) {
            JsonObject order = gson.toJsonTree(list.get(i)).getAsJsonObject();
            order.remove("sub_id");
            array.add(order);
        }
        JsonObject result = new JsonObject();
        result.add("list", array);
        return reply(0, "查询成功", result);
    }

    private JsonObject selectMoney(Map<String, String> p) {
        BigDecimal money = BigDecimal.ZERO;
        List<Order> list = ordersFrom(p.get("sub_id"), p.get("login_time"));
        for (Order o : list) money = money.add(new BigDecimal(o.totalFee));
        JsonObject r = new JsonObject();
        r.addProperty("money", money.setScale(2).toPlainString());
        r.addProperty("order_num", String.valueOf(list.size()));
        return reply(0, "查询成功", r);
    }

    private JsonObject addPrint(Map<String, String> p) {
        for (Order o : data.orders) {
            if (o.oid.equals(p.get("order_sn"))) {
                System.out.println("[backend] print order " + o.oid + ": " + gson.toJson(o));
                return reply(0, "已提交打印", null);
            }
        }
        return reply(-1, "订单不存在", null);
    }

    private JsonObject closeShift(Map<String, String> p, boolean logout) {
        String subId = p.get("sub_id");
        if (subId == null || !data.shops.containsKey(subId)) return reply(-1, "站点不存在", null);
        Shift shift = currentShift(subId);
        if (shift.end_time != null) return reply(-2, "当前班次已结束", null);
        if (!shift.shift_num.equals(p.get("shift_num"))) return reply(-1, "班次号不正确", null);
        String next = logout ? "-1" : p.get("shift_num_next");
        if (next == null || next.isEmpty()) return reply(-1, "请输入班号", null);
        String now = now();
        List<Order> list = ordersFrom(subId, shift.start_time);
        BigDecimal theory = BigDecimal.ZERO, paid = BigDecimal.ZERO;
        for (Order o : list) {
            theory = theory.add(new BigDecimal(o.theoryTotal));
            paid = paid.add(new BigDecimal(o.totalFee));
        }
        shift.end_time = now;
        if (!logout) {
            Shift opened = new Shift();
            opened.sub_id = subId;
            opened.shift_num = next;
            opened.start_time = now;
            data.shifts.add(opened);
        }
        JsonObject r = new JsonObject();
        r.addProperty("class_num", next);
        r.addProperty("order_num", String.valueOf(list.size()));
        r.addProperty("theory_total", theory.setScale(2).toPlainString());
        r.addProperty("const_total", paid.setScale(2).toPlainString());
        r.addProperty("class_time", now);
        r.addProperty("last_start_time", shift.start_time);
        r.addProperty("last_classNum", shift.shift_num);
        Shop shop = data.shops.get(subId);
        if (shop.shift_text != null) {
            Map<String, String> values = new HashMap<>();
            values.put("shop_name", shop.shop_name);
            values.put("shift_num", shift.shift_num);
            values.put("next_shift", next);
            values.put("start_time", formatTime(shift.start_time));
            values.put("end_time", formatTime(now));
            values.put("order_num", String.valueOf(list.size()));
            values.put("theory_total", theory.setScale(2).toPlainString());
            values.put("const_total", paid.setScale(2).toPlainString());
            JsonArray content = new JsonArray();
            for (String line : shop.shift_text) {
                for (Map.Entry<String, String> v : values.entrySet()) line = line.replace("${" + v.getKey() + "}", v.getValue());
                content.add(line);
            }
            JsonObject text = new JsonObject();
            text.addProperty("order_sn", "SHIFT" + subId + "_" + shift.start_time);
            text.add("content", content);
            r.add("text", text);
        }
        return reply(0, logout ? "退出成功" : "交班成功", r);
    }

    private JsonObject clickLog(Map<String, String> p) {
        System.out.println("[backend] clicklog " + p.get("order_sn") + " type " + p.get("type"));
        return reply(0, "记录成功", null);
    }

    private Shift currentShift(String subId) {
        Shift current = null;
        for (Shift s : data.shifts) {
            if (s.sub_id.equals(subId)) current = s;
        }
        return current;
    }

    private List<Order> ordersFrom(String subId, String startTime) {
        long start;
        try {
            start = Long.parseLong(startTime);
        } catch (NumberFormatException e) {
            start = 0;
        }
        List<Order> list = new ArrayList<>();
        for (Order o : data.orders) {
            if (o.sub_id.equals(subId) && Long.parseLong(o.order_time) >= start) list.add(o);
        }
        return list;
    }

    private static JsonObject reply(int errNo, String msg, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("errNo", errNo);
        o.addProperty("msg", msg);
        o.add("result", result == null ? new JsonObject() : result);
        return o;
    }

    private synchronized void record(String endpoint, Map<String, String> params, int errNo, String msg) throws IOException {
        JsonObject line = new JsonObject();
        line.addProperty("time", now());
        line.addProperty("endpoint", endpoint);
        line.add("params", gson.toJsonTree(params));
        line.addProperty("errNo", errNo);
        line.addProperty("msg", msg);
        Records.append("backend.log", line.toString());
        System.out.println("[backend] " + line);
    }

    private static byte[] qrPng(String text) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!key.isEmpty() && !into.containsKey(key)) into.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String formatTime(String seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(seconds) * 1000));
    }
}
