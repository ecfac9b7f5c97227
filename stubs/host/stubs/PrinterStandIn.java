// Stands in for the POS device's built-in printer service (the printer app that AidlUtil binds to).
package stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ixberen.sunmipos.printer.IPrinterService;
import com.ixberen.sunmipos.utilssunmi.AidlUtil;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each printed text line as is, and the other calls as [init], [align N], [feed N], [cut],
 * in lines() and in <stubs.out>/printer.txt.
 */
public class PrinterStandIn extends IPrinterService.Stub {
    private static final List<String> LINES = new ArrayList<>();
    private static RuntimeException failure;

    /** Makes the app's bindService (package + action, as AidlUtil builds it) connect to a new stand-in. */
    public static void register(Application app) {
        Intent intent = new Intent();
        intent.setPackage(AidlUtil.SERVICE_PACKAGE);
        intent.setAction(AidlUtil.SERVICE_ACTION);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(AidlUtil.SERVICE_PACKAGE, PrinterStandIn.class.getName()), new PrinterStandIn());
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
        failure = null;
    }

    /** The next printed text throws this, as a printer that fails (out of paper, say) would. */
    public static synchronized void failNextPrint(RuntimeException e) {
        failure = e;
    }

    private static synchronized void record(String line) {
        LINES.add(line);
        Records.append("printer.txt", line);
    }

    @Override
    public void printerInit() {
        record("[init]");
    }

    @Override
    public void setAlignment(int alignment) {
        record("[align " + alignment + "]");
    }

    @Override
    public void printText(String text) {
        RuntimeException f;
        synchronized (PrinterStandIn.class) {
            f = failure;
            failure = null;
        }
        if (f != null) throw f;
        String t = text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
        for (String line : t.split("\n", -1)) {
            record(line);
        }
    }

    @Override
    public void lineWrap(int lines) {
        record("[feed " + lines + "]");
    }

    @Override
    public void cutPaper() {
        record("[cut]");
    }
}
