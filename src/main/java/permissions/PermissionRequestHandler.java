/*
 * Adapts a PermissionRequester to the BasePermissionRequest listener model. The constructor starts
 * the request at once, registering this object as the result callback. Each result is forwarded to
 * every listener registered at that moment, and send asks again for the same permissions.
 */
package permissions;

import android.app.Activity;

import java.util.Iterator;
import java.util.List;

import request.BasePermissionRequest;
import request.PermissionRequest;

import status.PermissionStatus;

public final class PermissionRequestHandler extends BasePermissionRequest implements PermissionRequester.ResultCallback {
  private final Activity activity;
  private final String[] permissions;
  private final PermissionRequester handler;

  public PermissionRequestHandler(Activity activity, String[] permissions, PermissionRequester handler) {
    super();
    this.activity = activity;
    this.permissions = permissions;
    this.handler = handler;
    handler.requestPermissions(permissions, (PermissionRequester.ResultCallback)this);
  }

  @Override
  public void onResult(List<? extends PermissionStatus> result) {
    // Listeners come from the base request, so a listener added after a result arrives does not
    // see that result.
    Iterator<PermissionRequest.Listener> iterator = this.getListeners().iterator();

    while(iterator.hasNext()) {
      PermissionRequest.Listener listener = iterator.next();
      listener.onPermissionsResult(result);
    }

  }

  @Override
  public void send() {
    this.handler.rerequest(this.permissions);
  }
}
