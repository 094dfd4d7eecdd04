/*
 * Gates MapServerActivity.startLocation behind the fine-location, coarse-location and phone-state
 * permissions. startLocationWithPermissionCheck calls it at once when all three are held;
 * otherwise it shows the activity's rationale or asks the system directly. The activity must pass
 * its permission results to onRequestPermissionsResult so that a grant starts location and a
 * refusal reaches permissionDenied or permissionNeverAsk.
 */
package cn.com.alnevex.nev.ui.activity.map;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MapServerActivityPermissionsDispatcher {
    /**
     * Request code that ties the system's permission callback back to this flow;
     * onRequestPermissionsResult ignores any other code.
     */
    private static final int REQUEST_STARTLOCATION = 3;

    private static final String[] PERMISSION_STARTLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE"};

    private MapServerActivityPermissionsDispatcher() {
    }

    static void startLocationWithPermissionCheck(MapServerActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOCATION)) {
            target.startLocation();
        } else {
            // True when the user has refused before but has not chosen never ask again, so the
            // activity explains first and the request waits for proceed or cancel.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTLOCATION)) {
                target.showRationale(new MapServerActivityStartLocationPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_STARTLOCATION, REQUEST_STARTLOCATION);
            }
        }
    }

    static void onRequestPermissionsResult(MapServerActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTLOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startLocation();
                } else {
                    // After a refusal, having no rationale to show means the user picked never ask
                    // again, which goes to permissionNeverAsk; otherwise it is a plain denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTLOCATION)) {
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

    private static final class MapServerActivityStartLocationPermissionRequest implements PermissionRequest {
        private final WeakReference<MapServerActivity> weakTarget;

        private MapServerActivityStartLocationPermissionRequest(MapServerActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            // The weak reference lets a destroyed activity be collected while the rationale is
            // still pending; in that case proceed and cancel do nothing.
            MapServerActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_STARTLOCATION, REQUEST_STARTLOCATION);
        }

        @Override
        public void cancel() {
            MapServerActivity target = weakTarget.get();
            if (target == null) return;
            target.permissionDenied();
        }
    }
}
