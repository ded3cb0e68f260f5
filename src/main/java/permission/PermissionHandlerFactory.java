package permission;

import permissions.RuntimeHandlerProvider;

import request.PermissionRequest;

public interface PermissionHandlerFactory {

  PermissionRequest createHandler();

  /**
   * Returns a factory whose handlers use the given runtime handler provider.
   */
  PermissionHandlerFactory withRuntimeProvider(RuntimeHandlerProvider provider);
}
