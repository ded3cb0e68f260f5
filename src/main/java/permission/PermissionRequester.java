/*
 * Collects permissions and a runtime provider through chained setters; createHandler then hands
 * both to the subclass's createRequest.
 */
package permission;

import permissions.PermissionRequesterProvider;

import request.PermissionRequest;

/**
 * Holds the permissions and the runtime provider; subclasses build the request from them.
 */
public abstract class PermissionRequester implements PermissionHandlerFactory {
  /**
   * Starts empty and the provider starts null, so a createHandler call before the setters passes
   * those defaults on.
   */
  private String[] permissions = new String[0];
  private PermissionRequesterProvider runtimeHandlerProvider;

  /**
   * Keeps the caller's array itself, so later changes to that array reach the next request.
   */
  public PermissionRequester withPermissions(String... permissions) {
    this.permissions = permissions;
    return this;
  }

  @Override
  public PermissionRequester withRuntimeProvider(PermissionRequesterProvider provider) {
    this.runtimeHandlerProvider = provider;
    return this;
  }

  @Override
  public PermissionRequest createHandler() {
    return this.createRequest(this.permissions, this.runtimeHandlerProvider);
  }

  protected abstract PermissionRequest createRequest(String[] permissions, PermissionRequesterProvider runtimeHandlerProvider);
}
