/*
 * Drives the location, phone state and storage permission flow for MainActivity.
 * updateLocationWithPermissionCheck calls updateLocation at once when the permissions are held. It
 * passes a request object to showRationale when a rationale should be shown, and otherwise asks
 * the system with request code 2. The system's answer comes back through
 * MainActivity.onRequestPermissionsResult into onRequestPermissionsResult here, which ends in
 * updateLocation, permissionNeverAsk or permissionDenied.
 */
package cn.com.alnevex.nev;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    private static final int REQUEST_UPDATELOCATION = 2;
    /**
     * All five are checked and requested as one group; if any one is missing, the flow goes down
     * the request path.
     */
    private static final String[] PERMISSION_UPDATELOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION","android.permission.READ_PHONE_STATE","android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};

    private MainActivityPermissionsDispatcher() {
    }

    static void updateLocationWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_UPDATELOCATION)) {
            target.updateLocation();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_UPDATELOCATION)) {
                target.showRationale(new MainActivityUpdateLocationPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_UPDATELOCATION, REQUEST_UPDATELOCATION);
            }
        }
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        // Codes other than REQUEST_UPDATELOCATION are ignored.
        switch (requestCode) {
            case REQUEST_UPDATELOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.updateLocation();
                } else {
                    // After a refusal, a rationale that is no longer offered is read as never ask
                    // again; both branches lead to the same settings dialog.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_UPDATELOCATION)) {
                        target.permissionNeverAsk();
                    } else {
                        target.permissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class MainActivityUpdateLocationPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending request does not keep the activity alive; proceed and cancel do
         * nothing once it has been collected.
         */
        private final WeakReference<MainActivity> weakTarget;

        private MainActivityUpdateLocationPermissionRequest(MainActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, MainActivityPermissionsDispatcher.PERMISSION_UPDATELOCATION, REQUEST_UPDATELOCATION);
            }

        }

        @Override
        public void cancel() {
            MainActivity target = this.weakTarget.get();
            if (target != null) {
                target.permissionDenied();
            }

        }
    }
}
