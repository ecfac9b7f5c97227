/*
 * Tests startup behaviour. Launching the app shows the login screen with its version once the
 * device SDK is bound. A saved name and encrypted password log in without typing. restartApp
 * starts the activity again after 1.5 s. Destroyed activities leave the application's list. The
 * last print time survives into a new ApplicationEx instance.
 */
package com.ixberen.sunmipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.ixberen.sunmipos.base.ApplicationEx;
import com.ixberen.sunmipos.ui.LoginActivity;
import com.ixberen.sunmipos.ui.MainActivity;
import com.ixberen.sunmipos.utils.DesUtils;
import com.ixberen.sunmipos.utils.SharePreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xutils.x;

import cn.zenvavan.pos.sdk.impl.WeiposImpl;
import stubs.AppHost;

/** Job 1 (start) and job 15 (app control). */
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherShowsVersionWithDevicesBound() throws Exception {
        assertTrue(app() instanceof ApplicationEx);
        // ApplicationEx must register itself as xUtils' application, because x.app() is compared
        // with it.
        assertEquals(app(), x.app());
        LoginActivity login = (LoginActivity) AppHost.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        assertEquals("1.0", text(login, R.id.tv_version));
        waitFor("device SDK", () -> WeiposImpl.as().checkWeiposService());
        // With nothing saved, the launcher stays on the login screen and starts no other activity.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void savedNameAndPasswordLogInByThemselves() throws Exception {
        SharePreferencesUtils.putString(app(), "loginname", "cashier2");
        // The password is stored DES-encrypted, the same form LoginActivity saves after a login.
        SharePreferencesUtils.putString(app(), "loginpwd", new DesUtils().encrypt("123456"));
        AppHost.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent it found.
        waitFor("order list", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void restartStartsTheActivityAfterOneAndAHalfSeconds() throws Exception {
        LoginActivity login = (LoginActivity) AppHost.start(new Intent(app(), LoginActivity.class));
        // restartApp finishes the current activity at once; the replacement is started later on
        // the main looper.
        ApplicationEx.getInstance().restartApp(LoginActivity.class);
        assertTrue(login.isFinishing());
        // After 1400 ms nothing has started yet. After 100 ms more, 1500 ms in total,
        // LoginActivity has been started.
        ShadowLooper.idleMainLooper(1400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDestroyedScreenLeavesTheApplicationsList() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // activityList is a private field, read through reflection; it must hold every live
        // activity.
        java.util.List<?> activities = ReflectionHelpers.getField(app(), "activityList");
        assertTrue(activities.contains(login.get()));
        login.destroy();
        assertFalse(activities.contains(login.get()));
    }

    @Test
    public void lastPrintTimeIsKeptForANewApplication() {
        ApplicationEx.getInstance().setLastPrintTime(1765000123L);
        ApplicationEx fresh = new ApplicationEx();
        // attachBaseContext is called on a fresh ApplicationEx with the same base context, so its
        // getLastPrintTime can only match if the value was stored outside the first instance.
        ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, fresh, "attachBaseContext",
                ClassParameter.from(Context.class, app().getBaseContext()));
        assertEquals(1765000123L, fresh.getLastPrintTime());
    }
}
