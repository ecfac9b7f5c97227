// Stands in for the POS device's system services: the core service (cn.zenvavan.service) and the
// STM32, tab UI and lattice printer services it hands out by name.
package stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Shadows;

import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.printer.ILatticePrinterService;
import cn.zenvavan.service.printer.IPrintEventCallback;
import cn.zenvavan.service.stm32.IEventCallback;
import cn.zenvavan.service.stm32.IStm32Service;
import cn.zenvavan.service.tabui.ITabUIService;

public class DeviceStandIn {
    public static final String STM32_VERSION = "STM32-standin-1.0";

    private static final List<String> LINES = Collections.synchronizedList(new ArrayList<String>());
    private static Stm32 stm32;
    private static Core core;
    private static int clearAllCount;
    private static int nextWhat = IPrint.EVENT_OK;
    private static String nextInfo;

    /** Fresh device services for this application; the SDK's bind reaches them after the main looper idles. */
    public static void register(Application app) {
        stm32 = new Stm32();
        Intent intent = new Intent(WeiposImpl.SERVICE_ACTION).setPackage(WeiposImpl.SERVICE_PACKAGE);
        ComponentName name = new ComponentName(WeiposImpl.SERVICE_PACKAGE, WeiposImpl.SERVICE_PACKAGE + ".CoreService");
        core = new Core(stm32);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, core);
    }

    /** The tab UI service dies: its binder is dead and the core service no longer hands one out. */
    public static void killTabUI() {
        ((TabUI) core.services.remove("service_tab_ui")).alive = false;
    }

    /** Sends an event to the callback registered with the STM32 service. */
    public static void fireStm32Event(int eventType) {
        IEventCallback cb = stm32 == null ? null : stm32.callback;
        if (cb == null) {
            throw new IllegalStateException("no STM32 event callback registered");
        }
        try {
            cb.onEventCallback(eventType);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized int clearAllCount() {
        return clearAllCount;
    }

    /** The next submitted job is dropped and reported with this event instead of EVENT_OK. */
    public static synchronized void failNextPrint(int what, String info) {
        nextWhat = what;
        nextInfo = info;
    }

    /** Lines printed by the lattice printer so far (feed lines are ""). */
    public static List<String> lines() {
        synchronized (LINES) {
            return new ArrayList<>(LINES);
        }
    }

    public static synchronized void clear() {
        LINES.clear();
        clearAllCount = 0;
        nextWhat = IPrint.EVENT_OK;
        nextInfo = null;
    }

    static class Core extends IWeiposService.Stub {
        private final Map<String, IBinder> services = new HashMap<>();

        Core(Stm32 stm32) {
            services.put("service_stm32", stm32);
            services.put("service_tab_ui", new TabUI());
            services.put("service_lattice_printer", new LatticePrinter());
        }

        @Override
        public IBinder getService(String name) {
            return services.get(name);
        }
    }

    static class Stm32 extends IStm32Service.Stub {
        volatile IEventCallback callback;

        @Override
        public void clearAll() {
            synchronized (DeviceStandIn.class) {
                clearAllCount++;
            }
            Records.append("stm32.txt", "clearAll");
        }

        @Override
        public String getVersion() {
            return STM32_VERSION;
        }

        @Override
        public void setEventCallback(IEventCallback callback) {
            this.callback = callback;
        }
    }

    static class TabUI extends ITabUIService.Stub {
        private final List<String> apps = new ArrayList<>();
        volatile boolean alive = true;

        /**
         * Here isBinderAlive returns false once killTabUI clears the flag, unlike
         * android.os.Binder, whose isBinderAlive always returns true for a local binder.
         */
        @Override
        public boolean isBinderAlive() {
            return alive;
        }

        @Override
        public synchronized List<String> getAppCustomSet() {
            return new ArrayList<>(apps);
        }

        @Override
        public synchronized boolean setAppCustomSet(String app) {
            return !apps.contains(app) && apps.add(app);
        }

        @Override
        public synchronized boolean removeAppCustomSet(String app) {
            return apps.remove(app);
        }
    }

    static class LatticePrinter extends ILatticePrinterService.Stub {
        private final List<String> job = new ArrayList<>();
        private volatile IPrintEventCallback callback;

        @Override
        public synchronized void printText(String text, int fontSize, int align) {
            job.add(text);
        }

        @Override
        public synchronized void feed(int lines) {
            for (int i = 0; i < lines; i++) {
                job.add("");
            }
        }

        @Override
        public void submitPrint() throws RemoteException {
            int what;
            String info;
            synchronized (DeviceStandIn.class) {
                what = nextWhat;
                info = nextInfo;
                nextWhat = IPrint.EVENT_OK;
                nextInfo = null;
            }
            synchronized (this) {
                if (what == IPrint.EVENT_OK) {
                    LINES.addAll(job);
                    Records.append("lattice.txt", job);
                }
                job.clear();
            }
            IPrintEventCallback cb = callback;
            if (cb != null) {
                cb.onEvent(what, info);
            }
        }

        @Override
        public void setEventCallback(IPrintEventCallback callback) {
            this.callback = callback;
        }
    }
}
