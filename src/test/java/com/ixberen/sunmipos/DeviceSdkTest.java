/*
 * Tests the device SDK's STM32 and tab UI managers against DeviceStandIn. Each test first waits
 * until WeiposImpl reports its service is up. STM32 calls must return the device's version, count
 * clearAll calls and forward device events to a Handler. Tab UI calls add, list and remove custom
 * app packages, and must answer false once their service is killed.
 */
package com.ixberen.sunmipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.zenvavan.pos.sdk.impl.Stm32ManagerImp;
import cn.zenvavan.pos.sdk.impl.TabUIManagerImp;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;
import stubs.DeviceStandIn;

/** Job 16: the device SDK's STM32 and tab UI managers. */
public class DeviceSdkTest extends AppTestBase {

    @Test
    public void stm32VersionClearAllAndEventsToTheHandler() {
        // Resets DeviceStandIn's counters so that exactly one clearAll can be counted below.
        DeviceStandIn.clear();
        Stm32ManagerImp stm32 = new Stm32ManagerImp();
        waitFor("device SDK", () -> WeiposImpl.as().checkWeiposService());
        assertEquals(DeviceStandIn.STM32_VERSION, stm32.getVersion());
        stm32.clearAll();
        assertEquals(1, DeviceStandIn.clearAllCount());
        List<Integer> events = new ArrayList<>();
        // The handler callback records each message's what code.
        stm32.setCallbackHandler(new Handler(Looper.getMainLooper(), m -> events.add(m.what)));
        DeviceStandIn.fireStm32Event(7);
        // The list must equal [7] exactly, so the event is delivered once and unchanged.
        waitFor("event 7", () -> events.equals(Collections.singletonList(7)));
    }

    @Test
    public void tabUiAppCustomSetGetSetRemove() {
        waitFor("device SDK", () -> WeiposImpl.as().checkWeiposService());
        TabUIManagerImp tab = new TabUIManagerImp();
        assertTrue(tab.setAppCustomSet("com.a"));
        // Adding the same package a second time returns false, so duplicates are rejected.
        assertFalse(tab.setAppCustomSet("com.a"));
        assertEquals(Collections.singletonList("com.a"), tab.getAppCustomSet());
        assertTrue(tab.removeAppCustomSet("com.a"));
        assertEquals(Collections.emptyList(), tab.getAppCustomSet());
    }

    @Test
    public void tabUiCallsAnswerFalseWhenItsServiceDiesAndCantBeFoundAgain() {
        waitFor("device SDK", () -> WeiposImpl.as().checkWeiposService());
        TabUIManagerImp setter = new TabUIManagerImp();
        TabUIManagerImp remover = new TabUIManagerImp();
        // Both managers are created before the kill. Each call must then return false rather than
        // throw, even though the service cannot be found again.
        DeviceStandIn.killTabUI();
        assertFalse(setter.setAppCustomSet("com.a"));
        assertFalse(remover.removeAppCustomSet("com.a"));
    }
}
