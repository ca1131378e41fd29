/*
 * Stand-in for the device and its launcher: runs the app in Robolectric outside the test suite.
 * It starts LauncherActivity as a launcher would, answers the write-settings, overlay and
 * runtime-permission stages as a user granting them, starts each activity that the app starts,
 * keeps the main looper running for the given number of seconds, prints the app's log and writes
 * a PNG of the last window to target/host-window.png.
 *
 * Start: mvn -q test-compile exec:exec@start -Dseconds=20
 */
package host;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.LauncherActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {org.xutils.http.ShadowRequestParamsHelper.class, com.CallaNex.RobotJni.SerialPortStandIn.class,
        device.YuvImageStandIn.class},
        instrumentedPackages = {"org.xutils.http", "com.CallaNex.RobotJni"})
public class AppHost {

    public static void main(String[] args) {
        System.setProperty("host.seconds", args.length > 0 ? args[0] : "20");
        // Real drawing for the PNG where Robolectric ships its native graphics (not on Linux Arm)
        if (System.getProperty("os.arch").matches("amd64|x86_64")) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("host: the process ended")));
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("host: " + failure.getTrace());
        }
        System.out.println("host: ended after " + result.getRunTime() + " ms");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Activity current;
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        System.out.println("host: launching com.LauncherActivity");
        show(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("host.seconds", "20"));
        while (System.currentTimeMillis() < end) {
            answerUser(app);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        writeWindow();
        StandIns.stop();
    }

    /** What a user and the system screens do: grant what is asked, follow started activities. */
    private void answerUser(Application app) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            System.out.println("host: user taps the dialog's positive button");
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowActivity shadow = shadowOf(current);
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        if (forResult != null) {
            String action = forResult.intent.getAction();
            System.out.println("host: settings screen " + action + ", user grants it");
            if (Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(action)) {
                shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                        AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
            } else if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(action)) {
                ShadowSettings.setCanDrawOverlays(true);
            }
            shadowOf(app).getNextStartedActivity();
            shadow.receiveResult(forResult.intent, Activity.RESULT_OK, null);
        }
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            System.out.println("host: user grants " + request.requestedPermissions.length + " permissions");
            shadowOf(app).grantPermissions(request.requestedPermissions);
            current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            System.out.println("host: starting " + started.getComponent().getClassName());
            writeWindow();
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            show(Robolectric.buildActivity(type, started).setup().get());
        }
    }

    private void show(Activity activity) {
        current = activity;
    }

    private void writeWindow() throws Exception {
        View root = current.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/host-window.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("host: window of " + current.getClass().getName() + " written to " + file);
    }
}
