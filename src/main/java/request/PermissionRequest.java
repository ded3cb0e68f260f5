/*
 * Listeners must join a permission request before send, since LegacyPermissionRequest reports only
 * to listeners present while send runs.
 */
package request;

import java.util.List;

import status.PermissionStatus;

public interface PermissionRequest {
  void addListener(PermissionRequest.Listener listener);

  void removeListener(PermissionRequest.Listener listener);

  /**
   * Asks for the permissions; the listeners get one status per permission.
   */
  void send();

  public interface Listener {
    void onPermissionsResult(List<? extends PermissionStatus> result);
  }
}
