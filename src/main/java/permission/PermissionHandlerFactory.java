/*
 * Builds a PermissionRequest; withRuntimeProvider takes a runtime provider and returns a factory.
 */
package permission;

import permissions.PermissionRequesterProvider;

import request.PermissionRequest;

public interface PermissionHandlerFactory {

  PermissionRequest createHandler();

  PermissionHandlerFactory withRuntimeProvider(PermissionRequesterProvider provider);
}
