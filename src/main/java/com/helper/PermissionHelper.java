/*
 * Requests runtime permissions for one activity and reports the outcome to a single callback by
 * request code. requestPermissions answers at once when nothing is missing or when the platform
 * predates runtime permissions. Otherwise the result of the system prompt reaches the callback
 * only if the activity forwards onRequestPermissionsResult here. Set the callback before
 * requesting, because a null callback drops results.
 */
package com.helper;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private Activity activity;
    private PermissionCallback callback;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(int requestCode, String... permissions) {
        // Below API 23 permissions are granted at install time, so the grant is reported
        // immediately.
        if (Build.VERSION.SDK_INT < 23) {
            if (this.callback != null) {
                this.callback.onPermissionGranted(requestCode);
            }
            return;
        }
        List<String> needPermissions = new ArrayList();
        for (String permission : permissions) {
            // 0 is PERMISSION_GRANTED, so only permissions not yet held are requested.
            if (ContextCompat.checkSelfPermission(this.activity, permission) != 0) {
                needPermissions.add(permission);
            }
        }
        if (needPermissions.size() > 0) {
            String[] permissions2 = new String[needPermissions.size()];
            needPermissions.toArray(permissions2);
            ActivityCompat.requestPermissions(this.activity, permissions2, requestCode);
            return;
        }
        if (this.callback != null) {
            this.callback.onPermissionGranted(requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] grantedPermissions, int[] grantResults) {
        // Only the first result is checked, and an empty array counts as granted; results [0, -1]
        // report a grant.
        if (grantResults.length == 0 || grantResults[0] == 0) {
            if (this.callback != null) {
                this.callback.onPermissionGranted(requestCode);
                return;
            }
            return;
        }
        // A toast is shown before the denial callback runs.
        ToastUtils.showToast(this.activity, (CharSequence) "权限申请失败");
        if (this.callback != null) {
            this.callback.onPermissionDenied(requestCode);
        }
    }

    public void setPermissionCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public interface PermissionCallback {

        void onPermissionDenied(int i);

        void onPermissionGranted(int i);
    }
}
