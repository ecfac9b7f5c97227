/*
 * The start: hosts the app under Robolectric as a device would. It starts the stand-in servers,
 * opens the manifest's launcher activity, types -Dhost.login / -Dhost.password into the login screen
 * and taps login, then for -Dhost.seconds runs the main looper in step with real time: each activity or service the app
 * starts is started, each screen that opens is printed (its visible texts) and saved as a PNG in
 * target/screens, and each toast is printed. No job logic lives here.
 * Run: stubs/start.sh LOGIN PASSWORD SECONDS
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixberen.sunmipos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
    private final List<Activity> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private int screens;
    private int toasts;

    /** Starts the stand-in servers (backend with QR host, push server) in this JVM if none runs. */
    public static void startServers() {
        BackendServer.start();
        PushServer.start();
    }

    /**
     * Runs the main looper until the condition holds or the time is up; tells whether it held. Each
     * step advances the looper's clock by the real time since the step before, so delayed posts run.
     */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long last = System.currentTimeMillis();
        long deadline = last + millis;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(now - last, TimeUnit.MILLISECONDS);
            last = now;
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the service an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Service startService(Intent intent) throws ClassNotFoundException {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void run() throws Exception {
        startServers();
        Application app = RuntimeEnvironment.getApplication();
        open(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), -1);
        String login = System.getProperty("host.login", "");
        if (!login.isEmpty()) {
            Activity loginScreen = stack.get(0);
            ((TextView) loginScreen.findViewById(R.id.login_name)).setText(login);
            ((TextView) loginScreen.findViewById(R.id.login_password)).setText(System.getProperty("host.password", ""));
            loginScreen.findViewById(R.id.login).performClick();
        }
        long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("host.seconds", "10"));
        idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                try {
                    step(app);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return false;
            }
        }, end - System.currentTimeMillis());
    }

    private void step(Application app) throws Exception {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ShadowActivity.IntentForResult next = shadowOf(stack.get(i)).getNextStartedActivityForResult();
            if (next != null) {
                open(start(next.intent), next.requestCode);
            }
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent() != null && service.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("== service started: " + startService(service).getClass().getSimpleName() + " " + service.getExtras());
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i);
            if (activity.isFinishing()) {
                stack.remove(i);
                int requestCode = requestCodes.remove(i);
                if (requestCode >= 0 && i > 0) {
                    ShadowActivity finished = shadowOf(activity);
                    shadowOf(stack.get(i - 1)).receiveResult(new Intent(activity, activity.getClass()),
                            finished.getResultCode(), finished.getResultIntent());
                }
                System.out.println("== closed: " + activity.getClass().getSimpleName());
                if (!stack.isEmpty() && i == stack.size()) show(stack.get(i - 1));
            }
        }
        while (toasts < ShadowToast.shownToastCount()) {
            toasts++;
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void open(Activity activity, int requestCode) throws Exception {
        stack.add(activity);
        requestCodes.add(requestCode);
        idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return false;
            }
        }, 1500);
        show(activity);
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== screen " + activity.getClass().getSimpleName() + ":" + texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png);
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
