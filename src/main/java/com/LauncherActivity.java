/*
 * Runs a chain of permission steps at launch and opens MainActivity once all of them pass. The
 * first step is the "modify system settings" grant, then the draw-over-apps grant, then a batch of
 * runtime permissions through PermissionHelper. Each settings screen reports back through
 * onActivityResult, matched by its request code. The batch reports through the helper to
 * onPermissionGranted or onPermissionDenied. Any refusal shows a toast and closes the activity a
 * second later.
 */
package com;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.example.playdispatch.R;
import com.helper.PermissionHelper;
import com.helper.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Implements the helper's callback so the helper can report the outcome of the runtime permission
 * batch.
 */
public class LauncherActivity extends Activity implements PermissionHelper.PermissionCallback {
    public PermissionHelper permissionManager;
    /**
     * The three request codes must stay distinct, because onActivityResult and onPermissionGranted
     * pick the next step by comparing against them.
     */
    private int writeSettingsRequestCode = 9522;

    private int overlayRequestCode = 9533;

    private int permissionRequestCode = 9527;


    /**
     * Runs getprop in a child process and joins every output line with a trailing '\n', then trims
     * the result. A one-line value therefore comes back without the newline. Returns "" when the
     * command cannot be run or read.
     */
    public static String readSystemProperty() {
        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        InputStream inputstream = null;
        try {
            proc = runtime.exec("getprop persist.sys.test");


            inputstream = proc.getInputStream();
            InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
            BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
            String line = "";
            StringBuilder stringbuffer = new StringBuilder();
            while ((line = bufferedreader.readLine()) != null) {
                stringbuffer.append(line);
                stringbuffer.append('\n');
            }
            String propStr = stringbuffer.toString();
            propStr = propStr.trim();
            Log.i("persist.sys.test", propStr);
            return propStr;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputstream != null) {
                try {
                    inputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    private void requestPermissions() {
        // The outcome comes back through onRequestPermissionsResult, which forwards it to the
        // helper, and the helper then calls onPermissionGranted or onPermissionDenied with this
        // same code.
        permissionManager.requestPermissions(permissionRequestCode,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.KILL_BACKGROUND_PROCESSES,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY
        );
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Only the runtime batch moves on to the main screen. The -1 passed from the settings
        // steps never reaches this method.
        if (requestCode == permissionRequestCode) {
            ToastUtils.showToast(LauncherActivity.this, "权限成功");
            // The index is discarded, so the only effect of this line is running getprop and
            // logging the property.
            readSystemProperty().indexOf("hjs");
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            // Finishing here means Back from MainActivity does not return to this screen.
            finish();

        }
    }


    /**
     * Returns true only when the overlay grant is already held. Otherwise it opens the system
     * screen for this package, and the answer arrives later in onActivityResult under
     * overlayRequestCode.
     */
    public boolean checkOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, overlayRequestCode);
            return false;
        } else
            return true;
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // The request code is ignored, so the -1 from the settings steps and a refused batch end
        // the same way.
        ToastUtils.showToast(LauncherActivity.this, "权限失败");
        // The 1000 ms delay keeps the activity alive long enough for the toast to appear before
        // finish().
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the write-settings screen leads to the overlay check. If overlay is
        // already granted, the runtime batch is requested at once; otherwise the flow continues
        // under overlayRequestCode.
        if (requestCode == writeSettingsRequestCode) {
            if (Settings.System.canWrite(this)) {
                if (checkOverlayPermission()) {
                    requestPermissions();
                }
            } else {
                // -1 matches none of the request codes, so this only triggers the toast and the
                // delayed finish.
                onPermissionDenied(-1);
            }

        } else if (requestCode == overlayRequestCode) {
            if (Settings.canDrawOverlays(this)) {
                requestPermissions();
            } else {
                onPermissionDenied(-1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        permissionManager = new PermissionHelper(this);
        permissionManager.setPermissionCallback(this);

        // Only the write-settings grant needs the explanatory dialog. When it is already held, the
        // flow starts directly at the overlay step.
        if (!Settings.System.canWrite(this)) {
            // 未授权去授权
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("我们的应用需要您授权\"修改系统设置\"的权限,请点击\"设置\"确认开启");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 跳转至 WRITE_SETTINGS 页面
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, writeSettingsRequestCode);
                }
            });
            // The dialog cannot be dismissed with Back, so the user must pick either cancel, which
            // closes the app, or settings.
            builder.setCancelable(false);
            builder.show();
        } else {
            if (checkOverlayPermission()) {
                requestPermissions();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the helper never learns the outcome, and neither permission
        // callback would fire.
        permissionManager.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }
}
