/*
 * Runs a runtime-permission request in three steps. The builder methods collect the permissions
 * and two callbacks. ask either runs the grant callback at once or starts the system request. The
 * result that the activity forwards later selects one callback. The request code is stored by ask
 * and compared when the result arrives, so the same instance has to receive the forwarded result.
 */
package com.zalvilor.android.browser.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限申请：with(activity).request(..).onAllGranted(..).onAnyDenied(..).ask(requestCode)。
 * The activity hands its onRequestPermissionsResult to the returned object.
 */
public class PermissionUtil {

    public static PermissionRequestObject with(Activity activity) {
        return new PermissionRequestObject(activity);
    }

    public abstract static class Func {
        /**
         * Runs on whichever thread calls ask or onRequestPermissionsResult.
         */
        protected abstract void call();
    }

    public static class PermissionRequestObject {
        private final Activity activity;
        private String[] permissions;
        private int requestCode;
        private Func grantFunc;
        private Func denyFunc;

        PermissionRequestObject(Activity activity) {
            this.activity = activity;
        }

        public PermissionRequestObject request(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public PermissionRequestObject onAllGranted(Func func) {
            this.grantFunc = func;
            return this;
        }

        public PermissionRequestObject onAnyDenied(Func func) {
            this.denyFunc = func;
            return this;
        }

        /**
         * Runs onAllGranted at once when every permission is already granted, else asks for them.
         */
        public PermissionRequestObject ask(int requestCode) {
            this.requestCode = requestCode;
            // request has to be called before ask, because a null array throws here. An empty
            // array skips the loop, so the grant callback runs.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    // Once the first missing permission is found, the whole array is requested,
                    // including permissions already granted.
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    return this;
                }
            }
            if (grantFunc != null) {
                grantFunc.call();
            }
            return this;
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Results for other request codes are ignored, so several objects can share one
            // activity callback if each uses a distinct code.
            if (requestCode != this.requestCode) {
                return;
            }
            // An empty result array, as with a cancelled request, counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            // A single denied permission among several selects the deny callback.
            Func func = granted ? grantFunc : denyFunc;
            if (func != null) {
                func.call();
            }
        }
    }
}
