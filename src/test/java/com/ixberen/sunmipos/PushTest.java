/*
 * Logs in, starts the push service and waits until the push server reports a subscriber on the
 * channel named after the user's posId. It then pushes JSON and waits for the printed result.
 * admin() is the only link to the push server: "check" answers "{}" while nothing is subscribed,
 * "push" delivers content and "kick" drops the link. The @After destroys any started service and
 * waits for the channel to empty, so the next test starts with no subscriber.
 */
package com.ixberen.sunmipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;

import com.ixberen.icomet.ICometClient;
import com.ixberen.sunmipos.base.ApplicationEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import stubs.AppHost;
import stubs.DeviceStandIn;
import stubs.PrinterStandIn;

/** Jobs 11 and 12: data pushed to the posId's channel is printed by the user's print type, also after the link drops. */
public class PushTest extends AppTestBase {
    /**
     * The current time in base 36 makes the order numbers unique to this JVM run, so receipts or
     * logs from earlier runs cannot satisfy printed() or logged().
     */
    private static final String RUN = "PUSH" + Long.toString(System.currentTimeMillis(), 36) + "-";
    /**
     * Stays null in a test that never called startPush, so stopPush has nothing to destroy.
     */
    private Service service;
    /**
     * Set from the logged-in user's posId. Every admin call needs it, so startPush must run before
     * any push.
     */
    private String cname;

    @Before
    public void clearPrinters() {
        PrinterStandIn.clear();
        DeviceStandIn.clear();
    }

    @After
    public void stopPush() {
        if (service != null) {
            service.onDestroy();
            // Waiting here keeps a subscriber from this test from still being on the channel when
            // the next test checks for its own.
            waitFor("unsubscribed", () -> "{}".equals(admin("check", "")));
        }
    }

    private void startPush(String user) throws Exception {
        // The login must come first, because the channel name is read from the user it sets.
        login(user);
        cname = ApplicationEx.getInstance().getUserBean().getPosId();
        service = AppHost.startService(startedPushService());
        // Pushes are sent only once the server sees a listener on the channel.
        waitFor("subscribed", () -> !"{}".equals(admin("check", "")));
    }

    private String admin(String path, String query) {
        // cname is always the first parameter, so any extra query must begin with "&".
        try (Scanner in = new Scanner(new URL("http://push.example:8000/" + path + "?cname="
                + URLEncoder.encode(cname, "UTF-8") + query).openStream(), "UTF-8")) {
            // The "\\A" delimiter reads the whole body as one token. An empty body makes next()
            // throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so admin can be called inside the waitFor
            // lambdas.
            throw new UncheckedIOException(e);
        }
    }

    private void push(String json) throws IOException {
        admin("push", "&content=" + URLEncoder.encode(json, "UTF-8"));
    }

    private static String order(String oid) {
        // Every field is fixed except oid, so one call per test gives a distinct order.
        return "{\"oid\":\"" + oid + "\",\"oil_num\":\"92\",\"oil_gun\":\"1\",\"oil_quantity\":\"10\",\"order_time\":\"1765000000\","
                + "\"totalFee\":\"70\",\"oilPrice\":\"7\",\"theoryTotal\":\"70\",\"bonusMoney\":\"0\",\"oilTraded\":\"70\",\"phone\":\"138****0000\"}";
    }

    private static boolean printed(List<String> lines, String oid) {
        // This is the same detail_oid line that a manual print puts on a receipt.
        return lines.contains(app().getString(R.string.detail_oid, oid));
    }

    @Test
    public void typeTwoPrintsPushedOrdersAndTextsLogsThemAndBroadcasts() throws Exception {
        startPush("cashier2");
        push(order(RUN + 1));
        // A text push carries an order_sn and a content array whose entries are printed as lines.
        push("{\"order_sn\":\"" + RUN + 2 + "\",\"content\":[\"pushed line one\",\"pushed line two\"]}");
        waitFor("receipt and clicklog", () -> printed(PrinterStandIn.lines(), RUN + 1) && logged("clicklog", RUN + 1));
        waitFor("text and clicklog", () -> PrinterStandIn.lines().containsAll(Arrays.asList("pushed line one", "pushed line two")) && logged("clicklog", RUN + 2));
        // At least two newtotal broadcasts are expected, one for each of the two pushes.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().filter(i -> "com.ixberen.sunmipos.newtotal".equals(i.getAction())).count() >= 2);
    }

    @Test
    public void badDataToasts() throws Exception {
        startPush("cashier3");
        // The payload is not JSON at all, so the app's bad-data toast is expected.
        push("not an order");
        waitForToast("打印数据有误");
    }

    @Test
    public void droppedLinkReconnectsAndKeepsReceiving() throws Exception {
        startPush("cashier3");
        // "1" means one client was dropped. The order pushed afterwards must still print, so the
        // client has to reconnect by itself.
        assertEquals("1", admin("kick", ""));
        push(order(RUN + 3));
        waitFor("order after the reconnect", () -> printed(DeviceStandIn.lines(), RUN + 3));
    }

    @Test
    public void minuteCheckReconnectsAClientThatLeftTheChannel() throws Exception {
        startPush("cashier3");
        // Only the client is stopped, while the service keeps running, so the channel empties
        // without onDestroy.
        ICometClient.getInstance().stopComet();
        waitFor("unsubscribed", () -> "{}".equals(admin("check", "")));
        // Advancing the main looper by 60 seconds runs whatever is posted within that time,
        // including the periodic check that resubscribes the client.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        waitFor("subscribed again", () -> !"{}".equals(admin("check", "")));
    }

    @Test
    public void aDestroyedServiceRestartsOnTheSameChannel() throws Exception {
        startPush("cashier3");
        // The service is destroyed directly. It is then started again from a fresh intent, which
        // must subscribe on the same cname.
        service.onDestroy();
        waitFor("unsubscribed", () -> "{}".equals(admin("check", "")));
        service = AppHost.startService(startedPushService());
        waitFor("subscribed again", () -> !"{}".equals(admin("check", "")));
        push(order(RUN + 5));
        waitFor("order after the restart", () -> printed(DeviceStandIn.lines(), RUN + 5));
    }

    @Test
    public void typeThreePrintsPushedOrdersOnTheLatticePrinter() throws Exception {
        startPush("cashier3");
        push(order(RUN + 4));
        waitFor("lattice receipt and clicklog", () -> printed(DeviceStandIn.lines(), RUN + 4) && logged("clicklog", RUN + 4));
    }
}
