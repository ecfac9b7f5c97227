/*
 * Covers the drawer's shift totals and the change-shift screen. Tests open ShiftClassActivity from
 * the drawer menu, check the request code, type the next shift number and submit. They then check
 * refusals, saved preferences, the handover slip on one of the two printers, and how MainActivity
 * resets once it gets the result. Both printers are cleared before each test, so only that test's
 * slip lines are seen.
 */
package com.ixberen.sunmipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.ixberen.sunmipos.base.ApplicationEx;
import com.ixberen.sunmipos.bean.UserBean;
import com.ixberen.sunmipos.ui.MainActivity;
import com.ixberen.sunmipos.ui.ShiftClassActivity;
import com.ixberen.sunmipos.utils.SharePreferencesUtils;
import com.ixberen.sunmipos.utils.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;
import stubs.DeviceStandIn;
import stubs.PrinterStandIn;

/** Job 6 (shift totals) and job 7 (change shift). */
public class ShiftTest extends AppTestBase {

    @Before
    public void clearPrinters() {
        PrinterStandIn.clear();
        DeviceStandIn.clear();
    }

    @Test
    public void drawerAndNewtotalBroadcastShowTheShiftsTotals() throws Exception {
        MainActivity main = login("cashier2");
        // Tapping iv_left opens the drawer, and the totals are expected to load there: 3 orders
        // and 459.57 for this user's shift.
        main.findViewById(R.id.iv_left).performClick();
        waitFor("totals", () -> text(main, R.id.tv_totalNum).equals("3"));
        assertEquals("459.57", text(main, R.id.tv_totalMoney));
        ((TextView) main.findViewById(R.id.tv_totalNum)).setText("");
        app().sendBroadcast(new Intent("com.ixberen.sunmipos.newtotal"));
        waitFor("totals again", () -> text(main, R.id.tv_totalNum).equals("3"));
    }

    private static ShiftClassActivity openShift(MainActivity main) throws Exception {
        ((NavigationView) main.findViewById(R.id.ll_left_drawer)).getMenu().performIdentifierAction(R.id.item_shift, 0);
        // The menu action only records the start under Robolectric. Request code 1 is checked
        // because MainActivity handles the result under that code.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        return (ShiftClassActivity) AppHost.start(started.intent);
    }

    private static ShiftClassActivity submit(ShiftClassActivity shift, String number) {
        ((TextView) shift.findViewById(R.id.et_shift_next)).setText(number);
        shift.findViewById(R.id.bt_submit).performClick();
        return shift;
    }

    @Test
    public void emptyOrSameNumberIsRefused() throws Exception {
        MainActivity main = login("cashier2");
        ShiftClassActivity shift = openShift(main);
        // The screen shows the current shift number of the logged-in user.
        assertEquals(ApplicationEx.getInstance().getUserBean().getShift_num(), text(shift, R.id.tv_shift));
        // An empty number must be refused with a toast. Then the current number is refused with a
        // different toast, and the screen must stay open after both.
        submit(shift, "");
        waitForToast("请输入班号");
        submit(shift, ApplicationEx.getInstance().getUserBean().getShift_num());
        waitForToast("不能换相同的班");
        assertFalse(shift.isFinishing());
    }

    @Test
    public void typeTwoChangePrintsTheServersTextAndResetsTheMainScreen() throws Exception {
        MainActivity main = login("cashier5");
        UserBean user = ApplicationEx.getInstance().getUserBean();
        String last = user.getShift_num();
        // Submitting "77" from the change-shift screen; the wait then holds until the screen
        // finishes.
        ShiftClassActivity shift = submit(openShift(main), "77");
        waitFor("shift changed", shift::isFinishing);
        assertEquals("77", user.getShift_num());
        assertEquals("77", SharePreferencesUtils.getString(app(), "class_no", ""));
        // After the change, the saved shift time equals the user's updated login_time.
        assertEquals(user.getLogin_time(), SharePreferencesUtils.getString(app(), "shift_class_time", ""));
        // The assertion message lists every printed line. The slip passes if any line holds both
        // the old and the new shift number.
        assertTrue(String.join("\n", PrinterStandIn.lines()), PrinterStandIn.lines().stream().anyMatch(l -> l.contains(last) && l.contains("77")));
        // Nothing here routes the finished screen's result, so the test delivers RESULT_OK to
        // MainActivity itself.
        shadowOf(main).receiveResult(new Intent(main, ShiftClassActivity.class), Activity.RESULT_OK, new Intent());
        assertEquals("77", text(main, R.id.tv_class));
        assertEquals(TimeUtil.parseTimeYMDhms(user.getLogin_time()), text(main, R.id.tv_startTime));
        // The order count restarts at zero for the new shift.
        assertEquals("0笔", text(main, R.id.tv_totalNum));
        // A visible empty_view means the list for the new shift has loaded and holds no orders.
        waitFor("list of the new shift", () -> main.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void typeTwoChangeWithoutServerTextPrintsTheFixedSlip() throws Exception {
        MainActivity main = login("cashier4");
        String last = ApplicationEx.getInstance().getUserBean().getShift_num();
        waitFor("shift changed", submit(openShift(main), "44")::isFinishing);
        // This user gets fixed slip lines naming the handing-over shift and the taking-over shift.
        assertTrue(PrinterStandIn.lines().contains("交班班次：" + last));
        assertTrue(PrinterStandIn.lines().contains("接班班次：44"));
    }

    @Test
    public void aFailingPrinterStillChangesTheShift() throws Exception {
        MainActivity main = login("cashier4");
        // The next print on PrinterStandIn throws. The shift must still change, and the app's
        // print-failure toast must be the latest one.
        PrinterStandIn.failNextPrint(new IllegalStateException("out of paper"));
        waitFor("shift changed", submit(openShift(main), "45")::isFinishing);
        assertEquals("45", SharePreferencesUtils.getString(app(), "class_no", ""));
        assertEquals("打印失败,请在商米上打印", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typeThreeChangePrintsTheShiftSlipOnTheLatticePrinter() throws Exception {
        MainActivity main = login("cashier6");
        String last = ApplicationEx.getInstance().getUserBean().getShift_num();
        waitFor("shift changed", submit(openShift(main), "88")::isFinishing);
        // The same fixed slip lines are expected, but on DeviceStandIn instead of PrinterStandIn.
        assertTrue(DeviceStandIn.lines().contains("交班班次：" + last));
        assertTrue(DeviceStandIn.lines().contains("接班班次：88"));
    }
}
