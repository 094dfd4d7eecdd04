/*
 * Gates AmapActivity.startLocation behind fine and coarse location plus phone-state permissions.
 * If all are held it starts at once; otherwise it shows the activity's rationale or asks the
 * system directly. onRequestPermissionsResult then maps the answer to startLocation,
 * permissionDenied or permissionNeverAsk.
 */
package cn.com.alnevex.nev.ui.activity.map;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AmapActivityPermissionsDispatcher {
  private static final String[] PERMISSION_STARTLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE"};

  /**
   * The only request code handled here; results for other codes are ignored.
   */
  private static final int REQUEST_STARTLOCATION = 0;

  private AmapActivityPermissionsDispatcher() {
  }

  static void startLocationWithPermissionCheck(@NonNull AmapActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOCATION)) {
      target.startLocation();
    } else {
      // Rationale path: the request object lets the activity's dialog ask again later instead of
      // asking now.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTLOCATION)) {
        target.showRationale(new AmapActivityStartLocationPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_STARTLOCATION, REQUEST_STARTLOCATION);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull AmapActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTLOCATION:
      // All three must be granted; a partial grant counts as a refusal.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startLocation();
      } else {
        // After a refusal, having no rationale to show means the user chose not to be asked again.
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

  private static final class AmapActivityStartLocationPermissionRequest implements PermissionRequest {
    /**
     * Weak, so a pending request held by a dialog does not keep a destroyed activity alive;
     * proceed and cancel do nothing once it is gone.
     */
    private final WeakReference<AmapActivity> weakTarget;

    private AmapActivityStartLocationPermissionRequest(AmapActivity target) {
      this.weakTarget = new WeakReference<AmapActivity>(target);
    }

    @Override
    public void proceed() {
      AmapActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_STARTLOCATION, REQUEST_STARTLOCATION);
    }

    @Override
    public void cancel() {
      AmapActivity target = weakTarget.get();
      if (target == null) return;
      target.permissionDenied();
    }
  }
}
