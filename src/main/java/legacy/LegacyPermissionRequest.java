/*
 * Answers a permission request without asking the user. send checks the current grant of each
 * permission and reports GRANTED or PERMANENTLY_DENIED. Every listener is notified synchronously
 * inside send, and all get the same list.
 */
package legacy;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import request.BasePermissionRequest;
import request.PermissionRequest;

import status.PermissionStatus;

/**
 * Below API 23 permissions are granted at install, so a missing one cannot be asked for and
 * counts as permanently denied.
 */
public final class LegacyPermissionRequest extends BasePermissionRequest {
  private final Activity activity;
  private final String[] permissions;

  public LegacyPermissionRequest(Activity activity, String[] permissions) {
    this.activity = activity;
    this.permissions = permissions;
  }

  @Override
  public void send() {
    // Holds one status per permission, in input order. An empty array gives an empty list, which
    // PermissionUtils.isGranted reads as granted.
    List<PermissionStatus> result = new ArrayList<>();
    for (String permission : this.permissions) {
      boolean granted = ContextCompat.checkSelfPermission(this.activity, permission) == PackageManager.PERMISSION_GRANTED;
      result.add(new PermissionStatus(permission, granted ? PermissionStatus.Kind.GRANTED : PermissionStatus.Kind.PERMANENTLY_DENIED));
    }
    for (PermissionRequest.Listener listener : this.getListeners()) {
      listener.onPermissionsResult(result);
    }
  }
}
