/*
 * Builds permission requests for one activity and picks the request type by platform version. On
 * API 23 and later it creates a PermissionRequestHandler that works through the fragment taken
 * from the supplied provider. On older versions it creates a LegacyPermissionRequest. Every
 * request it creates receives the same activity.
 */
package permission;

import android.app.Activity;
import android.os.Build;

import legacy.LegacyPermissionRequest;

import permissions.PermissionRequestHandler;
import permissions.PermissionRequesterProvider;

import request.BasePermissionRequest;
import request.PermissionRequest;

public final class ActivityPermissionRequester extends PermissionRequester {

  private final Activity activity;

  public ActivityPermissionRequester(Activity activity) {
    super();
    this.activity = activity;
  }

  @Override
  protected PermissionRequest createRequest(String[] permissions, PermissionRequesterProvider runtimeHandlerProvider) {
    BasePermissionRequest request;
    // Runtime permission requests exist from API 23 on; older versions use the legacy path.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // The provider is used only on this path; the legacy path never reads it.
      request = new PermissionRequestHandler(activity, permissions, runtimeHandlerProvider.getPermissionsFragment());
    } else {
      request = new LegacyPermissionRequest(activity, permissions);
    }
    return request;
  }
}
