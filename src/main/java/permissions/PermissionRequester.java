/*
 * Contract for asking for runtime permissions: a first request registers a ResultCallback that
 * receives status lists, and rerequest repeats a request.
 */
package permissions;

import java.util.List;

import status.PermissionStatus;

public interface PermissionRequester {
  void requestPermissions(String[] permissions, PermissionRequester.ResultCallback callback);

  void rerequest(String[] permissions);

  public interface ResultCallback {
    void onResult(List<? extends PermissionStatus> result);
  }
}
