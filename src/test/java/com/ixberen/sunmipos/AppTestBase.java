package com.ixberen.sunmipos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixberen.sunmipos.ui.LoginActivity;
import com.ixberen.sunmipos.ui.MainActivity;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.AppHost;
import stubs.Records;

/** Shared by the job tests: the stand-in servers, logging in through the login screen, waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void servers() {
        AppHost.startServers();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, AppHost.idleUntil(condition, 15000));
    }

    protected static void waitForToast(final String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static LoginActivity typeLogin(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_name)).setText(name);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Logs in through the login screen and opens the order list it starts, its first page loaded. */
    protected static MainActivity login(String name) throws Exception {
        typeLogin(name, "123456");
        Intent[] next = new Intent[1];
        waitFor("order list", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        MainActivity main = (MainActivity) AppHost.start(next[0]);
        waitFor("first page", () -> rows(main) > 0 || main.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        return main;
    }

    /** The intent of the push service the app started (the device binds are recorded beside it). */
    protected static Intent startedPushService() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null && intent.getComponent() == null) {
        }
        return intent;
    }

    protected static int rows(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The backend stand-in's records of one endpoint, oldest first. */
    protected static java.util.List<String> requests(String endpoint) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (String line : record("backend.log").split("\n")) {
            if (line.contains("\"endpoint\":\"" + endpoint + "\"")) lines.add(line);
        }
        return lines;
    }

    /** Whether the backend stand-in got a request of that endpoint for the order. */
    protected static boolean logged(String endpoint, String orderNo) {
        return requests(endpoint).stream().anyMatch(line -> line.contains("\"order_sn\":\"" + orderNo + "\""));
    }

    /** What a stand-in wrote to its record file (stubs.out, default target/stubs). */
    protected static String record(String file) {
        File f = Records.file(file);
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
