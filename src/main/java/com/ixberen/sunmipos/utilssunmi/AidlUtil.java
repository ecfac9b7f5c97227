/*
 * Keeps one process-wide connection to the built-in printer service and prints slips and
 * server-sent text through it. connectPrinterService binds by package and action. The
 * ServiceConnection callbacks store the AIDL proxy in a volatile field and clear it on disconnect.
 * Binding is asynchronous, so a print requested before onServiceConnected runs is skipped with a
 * warning. The public print methods are synchronized on the instance, so jobs from different
 * threads never interleave their lines. Each method reads the proxy once, prints, and ends through
 * finish, which can feed and cut.
 */
package com.ixberen.sunmipos.utilssunmi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ixberen.sunmipos.base.ApplicationEx;
import com.ixberen.sunmipos.bean.CometDataEntity;
import com.ixberen.sunmipos.bean.OrderEntity;
import com.ixberen.sunmipos.bean.ShiftEntity;
import com.ixberen.sunmipos.bean.UserBean;
import com.ixberen.sunmipos.printer.IPrinterService;
import com.ixberen.sunmipos.utils.WangToolsUtil;

import java.util.List;

/**
 * 机器内置打印机：绑定打印服务，打印订单小票、交班单和服务器下发的文本
 */
public class AidlUtil {
    private static final String TAG = "AidlUtil";
    /** 打印服务所在的应用包名和绑定用的 action */
    public static final String SERVICE_PACKAGE = "com.ixberen.printerservice";
    public static final String SERVICE_ACTION = "com.ixberen.printerservice.action.BIND_PRINTER";
    /**
     * Blank lines added by finish when feedPaper is true.
     */
    private static final int FEED_LINES = 3;

    /**
     * The instance is created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final AidlUtil instance = new AidlUtil();
    /**
     * Written by the connection callbacks and read by the printing threads; null until the first
     * connect and again after a disconnect.
     */
    private volatile IPrinterService printerService;

    /**
     * The same connection object is passed to every bindService call, so all callbacks update this
     * one field.
     */
    private final ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in a proxy that the print methods call through.
            printerService = IPrinterService.Stub.asInterface(service);
            Log.i(TAG, "printer service connected: " + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            printerService = null;
            Log.w(TAG, "printer service disconnected: " + name);
        }
    };

    private AidlUtil() {
    }

    public static AidlUtil getInstance() {
        return instance;
    }

    /**
     * 绑定打印服务，连上后在 onServiceConnected 里拿到接口
     */
    public void connectPrinterService(Context context) {
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        // bindService returns false when no service matches the intent. The callbacks then never
        // run, and printerService stays null, so every print is skipped.
        if (!context.bindService(intent, connService, Context.BIND_AUTO_CREATE)) {
            Log.w(TAG, "printer service not found: " + SERVICE_PACKAGE);
        }
    }

    /**
     * 初始化（复位）打印机
     */
    public synchronized void initPrinter() {
        // Reading the field once into a local keeps a disconnect that happens during the call from
        // turning into a NullPointerException; a dead binder surfaces as a RemoteException
        // instead.
        IPrinterService service = printerService;
        if (service == null) {
            Log.w(TAG, "printer service not connected, initPrinter skipped");
            return;
        }
        try {
            service.printerInit();
        } catch (RemoteException e) {
            Log.e(TAG, "initPrinter failed", e);
        }
    }

    /**
     * 打印订单小票
     *
     * @param feedPaper 打完后多走几行纸，方便撕下
     * @param cutPaper  打完后切纸
     */
    public synchronized void printIxberenText(OrderEntity order, boolean feedPaper, boolean cutPaper) {
        // ApplicationEx serves as the Context that resolves the slip's string resources.
        printSlip("加油小票", WangToolsUtil.orderLines(ApplicationEx.getInstance(), order), feedPaper, cutPaper);
    }

    /**
     * 打印交班单
     *
     * @param feedPaper 打完后多走几行纸，方便撕下
     * @param cutPaper  打完后切纸
     */
    public synchronized void printIxberenShiftText(ShiftEntity shift, boolean feedPaper, boolean cutPaper) {
        printSlip("交班单", WangToolsUtil.shiftLines(shift), feedPaper, cutPaper);
    }

    /**
     * 居中打印店名和标题，再逐行打印正文
     */
    private void printSlip(String title, List<String> lines, boolean feedPaper, boolean cutPaper) {
        // printSlip is not synchronized itself, but it is only reached from the synchronized
        // public methods, so it runs under the instance lock.
        IPrinterService service = printerService;
        if (service == null) {
            Log.w(TAG, "printer service not connected, " + title + " not printed");
            return;
        }
        // With no logged-in user the shop line prints as an empty line, and the title still starts
        // on its own line.
        UserBean user = ApplicationEx.getInstance().getUserBean();
        try {
            // The header is printed centred, and the alignment is set back to left before the
            // body.
            service.setAlignment(IPrinterService.ALIGN_CENTER);
            service.printText((user == null ? "" : user.getShopName()) + "\n");
            service.printText(title + "\n");
            service.setAlignment(IPrinterService.ALIGN_LEFT);
            for (String line : lines) {
                // A newline is appended to each entry so that every list element prints on its own
                // line.
                service.printText(line + "\n");
            }
            // finish runs only if every printText call succeeded. A RemoteException partway leaves
            // a partial slip, and no feed or cut follows.
            finish(service, feedPaper, cutPaper);
        } catch (RemoteException e) {
            Log.e(TAG, "print " + title + " failed", e);
        }
    }

    /**
     * 逐行打印服务器下发的文本
     *
     * @param cutPaper 打完后切纸
     */
    public synchronized void printIxberenCustomText(CometDataEntity data, boolean cutPaper) {
        IPrinterService service = printerService;
        if (service == null) {
            // The warning names the order through data.getOrder_sn(), so data must be non-null
            // here.
            Log.w(TAG, "printer service not connected, text " + data.getOrder_sn() + " not printed");
            return;
        }
        List<String> content = data.getContent();
        // With null content nothing is printed and the paper is not cut. With an empty list no
        // lines print, but the paper is still cut when cutPaper is true.
        if (content == null) {
            Log.w(TAG, "text " + data.getOrder_sn() + " has no content");
            return;
        }
        try {
            service.setAlignment(IPrinterService.ALIGN_LEFT);
            for (String line : content) {
                service.printText(line + "\n");
            }
            // Server text never gets the extra feed lines, only the optional cut.
            finish(service, false, cutPaper);
        } catch (RemoteException e) {
            Log.e(TAG, "print text " + data.getOrder_sn() + " failed", e);
        }
    }

    /**
     * The feed comes before the cut; with both flags true the calls are lineWrap(3) then
     * cutPaper(), so the blank lines stay on the slip being torn off.
     */
    private void finish(IPrinterService service, boolean feedPaper, boolean cutPaper) throws RemoteException {
        if (feedPaper) {
            service.lineWrap(FEED_LINES);
        }
        if (cutPaper) {
            service.cutPaper();
        }
    }
}
