/*
 * Tests drive MainActivity's navigation drawer. The about screen must show the version, the POS
 * id, a loaded QR image and net-speed and ping text. Logout confirms its dialog, then expects
 * saved preferences cleared, the push service stopped, the activity finishing and an exit attempt.
 * A server error during logout must keep the app open. Two back presses close the app only within
 * a time window. System.exit is trapped by a SecurityManager that counts calls and throws, and the
 * manager is removed after each test.
 */
package com.ixberen.sunmipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.ixberen.sunmipos.base.ApplicationEx;
import com.ixberen.sunmipos.service.ICometService;
import com.ixberen.sunmipos.ui.AboutActivity;
import com.ixberen.sunmipos.ui.MainActivity;
import com.ixberen.sunmipos.utils.SharePreferencesUtils;

import org.junit.After;
import org.xutils.image.AsyncDrawable;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import stubs.AppHost;

/** Job 8 (about), job 9 (logout) and job 10 (back). */
public class AboutLogoutBackTest extends AppTestBase {
    /**
     * Static so the anonymous SecurityManager and the waitFor lambdas share one counter; logout
     * resets it to 0.
     */
    private static int exits;

    @After
    public void allowExit() {
        // Removing the manager after every test restores normal exit behaviour for the tests that
        // follow.
        System.setSecurityManager(null);
    }

    /**
     * Triggers a drawer menu entry by id, the same way a tap would.
     */
    private static void item(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.ll_left_drawer)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void aboutShowsVersionPosIdQrCodeAndNetSpeed() throws Exception {
        MainActivity main = login("cashier2");
        item(main, R.id.item_about);
        AboutActivity about = (AboutActivity) AppHost.start(shadowOf(main).getNextStartedActivity());
        assertEquals("1.0", text(about, R.id.tv_version));
        assertEquals(ApplicationEx.getInstance().getUserBean().getPosId(), text(about, R.id.tv_sign));
        ImageView qr = about.findViewById(R.id.iv_ewm);
        // The QR code counts as shown only once the view holds a drawable that is not an xUtils
        // AsyncDrawable.
        waitFor("QR code", () -> qr.getDrawable() != null && !(qr.getDrawable() instanceof AsyncDrawable));
        // Matches text such as 当前网速：12.5 KB/s and ping：30ms; both must appear before the wait
        // ends.
        waitFor("net speed and ping", () -> text(about, R.id.tv_net_rate).matches("当前网速：[\\d.]+ [KM]?B/s")
                && text(about, R.id.tv_net_ping_time).matches("ping：[\\d.]+ms"));
        about.finish();
    }

    private static MainActivity logout(String name, String shift) throws Exception {
        MainActivity main = login(name);
        // The push service the app asked to start is actually started here, so that logout has a
        // running service to stop.
        AppHost.startService(startedPushService());
        // A non-null shift overrides the logged-in user's shift number; this lets a test send one
        // the server rejects.
        if (shift != null) ApplicationEx.getInstance().getUserBean().setShift_num(shift);
        exits = 0;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exits++;
                // Throwing stops System.exit from ending the test JVM, while the counter still
                // records the attempt.
                throw new SecurityException("exit " + status);
            }

            // An empty checkPermission lets every other permission through, so only exits are
            // intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        item(main, R.id.item_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return main;
    }

    @Test
    public void logoutClearsTheLoginStopsPushAndExitsAlsoWhenTheShiftIsClosed() throws Exception {
        MainActivity main = logout("cashier7", null);
        // The test runs two rounds. The second round puts class_no back to "7" and logs out again,
        // and expects the same clearing, service stop and exit.
        for (int time = 1; time <= 2; time++) {
            // A final copy of the round number lets the lambda wait for exactly that many exits.
            final int exit = time;
            waitFor("exit", () -> exits >= exit);
            assertEquals("-1", SharePreferencesUtils.getString(app(), "class_no", ""));
            assertEquals("", SharePreferencesUtils.getString(app(), "loginpwd", "x"));
            assertEquals("", SharePreferencesUtils.getString(app(), "domain_name", "x"));
            // getNextStoppedService consumes one recorded stop, so each round needs its own stop
            // of ICometService.
            assertEquals(ICometService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
            assertTrue(main.isFinishing());
            if (time == 2) break;
            SharePreferencesUtils.putString(app(), "class_no", "7");
            item(main, R.id.item_logout);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The latest recorded logout request must contain errNo -2, the case the test name calls a
        // closed shift.
        assertTrue(requests("logout").get(requests("logout").size() - 1).contains("\"errNo\":-2"));
    }

    @Test
    public void logoutErrorShowsTheServersMessage() throws Exception {
        // With "no-such-shift" the server answers with an error message. The app shows it as a
        // toast, never tries to exit and keeps the activity open.
        MainActivity main = logout("cashier7", "no-such-shift");
        waitForToast("班次号不正确");
        assertEquals(0, exits);
        assertFalse(main.isFinishing());
    }

    @Test
    public void backTwiceWithinOneAndAHalfSecondsCloses() throws Exception {
        MainActivity main = login("cashier2");
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // Sleeping 1600 ms goes past the 1.5 s window, so the next press counts as a first press
        // again. The third press falls inside the window and finishes the activity.
        Thread.sleep(1600);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
