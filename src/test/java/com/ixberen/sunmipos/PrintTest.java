/*
 * Logs in as different cashiers, taps print on a list row or on the detail screen, and waits for
 * the outcome each user should get. That outcome is a print request plus a click log on the
 * server, a receipt on PrinterStandIn, or a receipt and a result dialog on DeviceStandIn. A
 * receipt is recognised by the line that the app's detail_oid string formats for the order number.
 * The last test opens a detail screen straight from an intent to reach the server-error and
 * network-error paths.
 */
package com.ixberen.sunmipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixberen.sunmipos.base.ApplicationEx;
import com.ixberen.sunmipos.bean.OrderEntity;
import com.ixberen.sunmipos.ui.DetailActivity;
import com.ixberen.sunmipos.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.zenvavan.pos.sdk.IPrint;
import stubs.AppHost;
import stubs.DeviceStandIn;
import stubs.PrinterStandIn;

/** Job 5: printing an order from the list or the detail screen, by the user's print type. */
public class PrintTest extends AppTestBase {

    @Before
    public void clearPrinters() {
        // Printed lines would otherwise carry over from an earlier test and could satisfy this
        // test's waits.
        PrinterStandIn.clear();
        DeviceStandIn.clear();
    }

    private static View row(MainActivity main, int position, int button) {
        // The row must already be laid out. For a position with no bound holder,
        // findViewHolderForAdapterPosition gives null and this line throws NullPointerException.
        return ((RecyclerView) main.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView.findViewById(button);
    }

    private static DetailActivity openDetail(MainActivity main, int position) throws Exception {
        row(main, position, R.id.tv_detail).performClick();
        // Under Robolectric the click only records the started intent, so AppHost.start creates
        // the detail activity from it.
        return (DetailActivity) AppHost.start(shadowOf(main).getNextStartedActivity());
    }

    private static String orderNo(DetailActivity detail) {
        // Reads the order number back from the "orderBean" extra that the detail screen was
        // started with.
        return ((OrderEntity) detail.getIntent().getSerializableExtra("orderBean")).getOrderNo();
    }

    @Test
    public void typeOneAsksTheServerToPrintAndLogsTheClick() throws Exception {
        MainActivity main = login("cashier1");
        // The detail screen is opened here only to learn row 1's order number. The print tap that
        // follows is on the list row.
        String orderNo = orderNo(openDetail(main, 1));
        row(main, 1, R.id.tv_print).performClick();
        waitFor("addprint and clicklog", () -> logged("addprint", orderNo) && logged("clicklog", orderNo));
        // For this user no receipt carrying the order number may appear on the local printer.
        assertTrue(!PrinterStandIn.lines().contains(main.getString(R.string.detail_oid, orderNo)));
    }

    @Test
    public void typeTwoPrintsOnTheBuiltInPrinterFromListAndDetail() throws Exception {
        MainActivity main = login("cashier2");
        String first = orderNo(openDetail(main, 0));
        row(main, 0, R.id.tv_print).performClick();
        // Both conditions must hold in the same wait: the receipt line and the click log for the
        // first row's order.
        waitFor("receipt and clicklog", () -> PrinterStandIn.lines().contains(main.getString(R.string.detail_oid, first)) && logged("clicklog", first));
        DetailActivity detail = openDetail(main, 1);
        detail.findViewById(R.id.tv_print).performClick();
        waitFor("receipt and clicklog from detail", () -> PrinterStandIn.lines().contains(main.getString(R.string.detail_oid, orderNo(detail)))
                && logged("clicklog", orderNo(detail)));
        // The receipt also carries the shop name of the logged-in user.
        assertTrue(PrinterStandIn.lines().contains(ApplicationEx.getInstance().getUserBean().getShopName()));
    }

    @Test
    public void typeThreePrintsOnTheLatticePrinterAndShowsItsEvents() throws Exception {
        MainActivity main = login("cashier3");
        String orderNo = orderNo(openDetail(main, 0));
        row(main, 0, R.id.tv_print).performClick();
        waitFor("lattice receipt", () -> DeviceStandIn.lines().contains(main.getString(R.string.detail_oid, orderNo)));
        // A lattice print that succeeds shows no dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // The next lattice print reports the no-paper event. The expected dialog message is the
        // one the app shows for that event.
        DeviceStandIn.failNextPrint(IPrint.EVENT_NO_PAPER, "");
        row(main, 1, R.id.tv_print).performClick();
        waitFor("result dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("打印结果信息:打印机缺纸，请装纸后重试", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void serverErrorShowsItsMessageAndNetworkErrorSaysSo() throws Exception {
        login("cashier7");
        OrderEntity unknown = new OrderEntity();
        unknown.setOrderNo("SN-UNKNOWN");
        // The detail screen is started directly with an order number the server does not know, so
        // the expected toast is the server's own message.
        DetailActivity detail = (DetailActivity) AppHost.start(new Intent(app(), DetailActivity.class).putExtra("orderBean", unknown));
        detail.findViewById(R.id.tv_print).performClick();
        waitForToast("订单不存在");
        // Switching the domain to one that cannot be reached makes the second tap fail before any
        // server answer arrives, which gives the network-error toast.
        ApplicationEx.getInstance().setDomain_name("http://pos.example:1/");
        detail.findViewById(R.id.tv_print).performClick();
        waitForToast("网络错误");
    }
}
