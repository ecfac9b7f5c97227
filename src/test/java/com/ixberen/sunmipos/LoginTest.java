/*
 * Tests logging in through LoginActivity. A correct password must store the user, save the name,
 * shift and DES-encrypted password, start the push service with the POS id, and open the order
 * list. A wrong password must show the server's message and stay on the login screen. A domain
 * sent in the login answer must be used and saved.
 */
package com.ixberen.sunmipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixberen.sunmipos.base.ApplicationEx;
import com.ixberen.sunmipos.bean.UserBean;
import com.ixberen.sunmipos.service.ICometService;
import com.ixberen.sunmipos.ui.LoginActivity;
import com.ixberen.sunmipos.ui.MainActivity;
import com.ixberen.sunmipos.utils.DesUtils;
import com.ixberen.sunmipos.utils.SharePreferencesUtils;
import com.ixberen.sunmipos.utils.SystemUtils;

import org.junit.Test;

/** Job 2: login. */
public class LoginTest extends AppTestBase {

    @Test
    public void rightPasswordKeepsTheUserStartsPushAndOpensTheList() throws Exception {
        MainActivity main = login("cashier2");
        UserBean user = ApplicationEx.getInstance().getUserBean();
        assertEquals(2, user.getType());
        // The user's POS id must be the one SystemUtils reads from the device.
        assertEquals(SystemUtils.getPosId(app()), user.getPosId());
        assertEquals("cashier2", SharePreferencesUtils.getString(app(), "loginname", ""));
        // class_no in preferences mirrors the shift number from the login answer.
        assertEquals(user.getShift_num(), SharePreferencesUtils.getString(app(), "class_no", ""));
        String saved = SharePreferencesUtils.getString(app(), "loginpwd", "");
        // The saved password must not be the plain text, yet DesUtils must decrypt it back to
        // 123456.
        assertFalse("123456".equals(saved));
        assertEquals("123456", new DesUtils().decrypt(saved));
        Intent push = startedPushService();
        assertEquals(ICometService.class.getName(), push.getComponent().getClassName());
        // The push service receives the POS id as its uname extra.
        assertEquals(user.getPosId(), push.getStringExtra("uname"));
        // cashier2's first page has three orders.
        assertEquals(3, rows(main));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = typeLogin("cashier2", "wrong");
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        // No activity is started, so the order list never opens.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void domainFromTheLoginAnswerIsUsedAndSaved() throws Exception {
        MainActivity main = login("cashier8");
        // The domain from cashier8's login answer replaces the current one in ApplicationEx and in
        // preferences.
        assertEquals("http://pos.example/gaomi/admin/", ApplicationEx.getInstance().getDomain_name());
        assertEquals("http://pos.example/gaomi/admin/", SharePreferencesUtils.getString(app(), "domain_name", ""));
        assertEquals(true, rows(main) > 0);
    }
}
